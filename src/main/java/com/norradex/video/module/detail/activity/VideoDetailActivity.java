/*
 * Runs the video detail screen: it reads a video id and an optional start position from the
 * launching intent, asks the presenter for the video's details, then fills in the title, cover,
 * related-video list and favourite state. Playback follows a chain: presenter URL request, an
 * optional public-key request, decryption, then the player view. The player's listener callbacks
 * then drive the cover mask, the loading spinner, the controller overlay and a once-a-second
 * progress loop on the main-thread handler. The related list and the ads load independently and
 * are merged by one shared method, whichever arrives last. currentVideo is the shared gate for
 * playback and favouriting, and once a URL or key request fails it is set to null and those
 * actions do nothing.
 */
package com.norradex.video.module.detail.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.calnelio.base.util.CryptoUtils;
import com.calnelio.base.util.LogUtils;
import com.calnelio.base.util.ScreenUtils;
import com.calnelio.base.util.ToastUtils;
import com.calnelio.base.common.LoadingState;
import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;
import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.base.common.videoplayer.controller.VideoController;
import com.calnelio.base.common.videoplayer.controller.VideoController.PlayerControl;
import com.calnelio.base.common.videoplayer.controller.VideoController.Builder;
import com.calnelio.base.common.videoplayer.util.ViewTranslator;
import com.calnelio.base.ui.activity.BaseActivity;
import com.calnelio.base.ui.adapter.listener.ItemClickListener;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.common.ad.AdLoader;
import com.calnelio.business.common.ad.AdLoader.AdListener;
import com.calnelio.business.common.share.ShareHelper;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.business.core.http.exception.ApiExceptionUtils;
import com.calnelio.video.mvp.contract.DetailContract;
import com.calnelio.video.mvp.ViewInjector;
import com.calnelio.video.util.SharedPrefs;
import com.calnelio.video.helper.VideoDetailNavigator;
import com.norradex.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;
import com.calnelio.video.model.VideoDetail;
import com.calnelio.video.model.VideoDetailItem;
import com.calnelio.video.model.VideoDetailItemAndAd;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.detail.adapter.DetailAdapter;
import com.calnelio.video.module.detail.data.DetailDataHolder;
import com.calnelio.video.module.home.adapter.VideoInfoAdapter;
import com.mob.MobSDK;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Acts as the view side of the detail contract, the share callback, the ad listener and the click
 * handler for the share, favourite and play buttons, so every asynchronous result reaches the
 * screen through methods of this one class.
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, AdListener, DetailContract.DetailView {

    private static final String TAG = "VideoDetailActivity";

    private ImageView wxShareButton;
    private ImageView friendsShareButton;
    private ImageView playButton;
    private TextView titleView;
    private TextView sourceView;
    private TextView favoriteCountView;
    private ImageView favoriteButton;
    private ImageView qqShareButton;

    /**
     * Mirrors whether videoId is stored as a favourite; read from the database in onCreate and
     * flipped only after a database write reports success.
     */
    private boolean isFavorite;
    /**
     * Set by showVideoDetailSuccess; the share buttons do nothing useful until it is non-null.
     */
    private VideoDetail videoDetail;

    /**
     * Ads delivered by onAdsLoaded, kept so insertAdsIntoList can still place them when the
     * related list arrives later.
     */
    private List<NativeExpressADView> adViews;

    private RelativeLayout floatContainer;

    private View loadingProgress;
    private ProgressBar bufferProgressBar;

    private FunRecycleView recyclerView;
    private VideoPlayerView videoPlayerView;
    private ImageView playerMask;
    private FrameLayout guideLayout;
    private FunLoadingStateView loadingView;
    private DetailContract.Presenter presenter;
    private DetailAdapter detailAdapter;
    /**
     * Backing list shared with detailAdapter; related videos and ad rows are inserted into it in
     * place, so the adapter must be notified after each change.
     */
    private ArrayList<VideoDetailItemAndAd> detailItems = new ArrayList<>();
    /**
     * videoId comes from the "video_id" extra and must be positive or the screen closes;
     * startProgress comes from the "progress" extra and is consumed by the first onPrepared.
     */
    private int videoId, startProgress;
    /**
     * Adapter of the launching list taken from DetailDataHolder, or null when none was handed
     * over; it is only refreshed after favourite taps.
     */
    private VideoInfoAdapter homeAdapter;
    private TitleBar titleBar;

    private LinearLayoutManager layoutManager;
    /**
     * Bound to the main looper so progressUpdater touches views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because presenter failure callbacks clear it and playVideo checks it before locking
     * on it; null means nothing may play or be favourited.
     */
    private volatile VideoInfo currentVideo = null;
    /**
     * Null until the first video begins rendering, which onConfigurationChanged uses to skip
     * resizing; rebuilt on each rendering start.
     */
    private VideoController controllerView;
    private AdLoader adLoader;
    private SwipeBackLayout swipeBackLayout;


    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the display awake only while the screen is in the foreground; onPause clears the
        // flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops playback whenever the screen leaves the foreground; onResume only restores the
        // keep-awake flag and does not call start.
        videoPlayerView.pause();
    }

    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand so the same root view can be handed to initViews for binding and
        // lookups.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_video_detail, null);
        setContentView(contentView);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEnableGesture(true);
        // 只允许从左侧边缘滑动返回
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // 触发滑动返回的边缘范围（px）
        swipeBackLayout.setEdgeSize(500);
        homeAdapter = (VideoInfoAdapter) DetailDataHolder.getInstance().getHomeAdapter();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            videoId = intent.getIntExtra("video_id", -1);
            // The favourite lookup runs before videoId is validated; an invalid id still reaches
            // this query, but the screen finishes right after.
            isFavorite = DatabaseManager.getInstance().isFavorite(videoId);
            startProgress = intent.getIntExtra("progress", 0);

            // The -1 default from a missing extra, and any zero or negative id, close the screen
            // before views are set up, so no load or ad request runs.
            if (videoId <= 0) {
                finish();
            } else {
                // Ads are requested only when an ad id is configured. onAdsLoaded null-checks
                // detailAdapter because initViews creates it afterwards.
                String gdtPlayId = KeyManager.getGDTPlayId();
                if (!TextUtils.isEmpty(gdtPlayId)) {
                    adLoader = new AdLoader(this, gdtPlayId, this);
                    adLoader.loadAd();
                }

                initViews(contentView);
            }
        }
    }

    private void initViews(View contentView) {

        new ViewInjector(this).bind(contentView);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = findViewById(R.id.loading_state_view);
        titleView = findViewById(R.id.tv_video_title);
        sourceView = findViewById(R.id.tv_video_source);
        favoriteCountView = findViewById(R.id.tv_favorite_count);
        favoriteButton = findViewById(R.id.iv_favorite);
        friendsShareButton = findViewById(R.id.iv_friends_share);
        wxShareButton = findViewById(R.id.iv_wx_share);
        qqShareButton = findViewById(R.id.iv_qq_share);
        playButton = findViewById(R.id.iv_play);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        floatContainer = contentView.findViewById(R.id.layout_float_video_container);
        videoPlayerView = contentView.findViewById(R.id.video_player_view);
        loadingProgress = contentView.findViewById(R.id.video_progress_loading);
        bufferProgressBar = contentView.findViewById(R.id.video_progress_bar);
        playerMask = contentView.findViewById(R.id.video_player_mask);
        guideLayout = findViewById(R.id.myFrameLayout);
        // Shows the gesture guide overlay only on the first visit: a missing or empty stored flag
        // shows it and stores "YES", so later visits hide it. While it is visible,
        // showPlayUrlSuccess does not start playback.
        String firstCheck = SharedPrefs.getInstance().getString("ISFIRSTCHECK", "");
        if (firstCheck == null || firstCheck.equals("")) {
            guideLayout.setVisibility(View.VISIBLE);
            SharedPrefs.getInstance().putString("ISFIRSTCHECK", "YES");
        } else {
            guideLayout.setVisibility(View.GONE);
        }
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the guide does not start playback itself; the user then taps play, which
                // requests the URL again.
                guideLayout.setVisibility(View.GONE);
            }
        });
        videoPlayerView.setIsSmallScreen(true);
        videoPlayerView.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.d(TAG, "执行了onPrepared");
                // Seeks before start so playback resumes from the position passed in the
                // "progress" extra. 0 starts from the beginning, as does a replay.
                if (startProgress > 0) {
                    LogUtils.log("VideoDetail", "-onPrepared- currentProgress:" + startProgress);
                    videoPlayerView.seekTo(startProgress);
                    startProgress = 0;
                }
                videoPlayerView.start();
                playerMask.setVisibility(View.GONE);
                // The window goes full-screen as playback starts; onConfigurationChanged clears
                // this flag again when returning to portrait.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "执行了onCompletion");
                // Restores the idle state: play button and cover reappear, both progress
                // indicators hide, orientation returns to portrait and the float container goes
                // back to zero offset, then the progress loop stops.
                playButton.setVisibility(View.VISIBLE);
                playerMask.setVisibility(View.VISIBLE);
                bufferProgressBar.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewTranslator.of(floatContainer).translateY(0);
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Log.d(TAG, "执行了onError");
                // Same cleanup as completion except that the float container offset is left as is;
                // returning true reports the error as handled to the listener.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                bufferProgressBar.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                handler.removeCallbacks(progressUpdater);

                playButton.setVisibility(View.VISIBLE);

                playerMask.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                Log.d(TAG, "执行了onInfo");
                // Only the first rendered frame starts the progress loop and builds a fresh
                // controller; buffering start and end merely toggle the spinner, and returning
                // false leaves the event unconsumed.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                    bufferProgressBar.setVisibility(View.VISIBLE);
                    handler.post(progressUpdater);

                    loadingProgress.setVisibility(View.GONE);


                    createVideoControllerView();
                    controllerView.show();
                    controllerView.setTitle(currentVideo.getTitle());

                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingProgress.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingProgress.setVisibility(View.GONE);
                }
                return false;
            }
        });

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        detailAdapter = new DetailAdapter(this, detailItems);
        detailAdapter.setItemListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the tapped related video from position 0 and closes this screen, so detail
                // screens replace each other instead of stacking.
                VideoDetailNavigator.open(VideoDetailActivity.this, detailItems.get(position).getId(), 0);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(detailAdapter);

        playButton.setOnClickListener(this);
        qqShareButton.setOnClickListener(this);
        wxShareButton.setOnClickListener(this);
        friendsShareButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        playerMask.setVisibility(View.VISIBLE);

        // Icon, text colour and count all follow isFavorite; the count shown is derived only from
        // that flag, so it is always 1 or 0.
        favoriteButton.setImageResource(isFavorite ? R.mipmap.icon_video_collect_pressed : R.mipmap.icon_video_collect_normal);
        favoriteCountView.setTextColor(isFavorite ? 0xFFF44336 : 0xFF999999);
        if (isFavorite) {
            favoriteCountView.setText("1");
        } else {
            favoriteCountView.setText("0");
        }

        floatContainer.setVisibility(View.VISIBLE);
        // presenter is assigned only in setBinder, so the binder must already be in place here;
        // the result comes back through showVideoDetailSuccess or showError.
        presenter.loadVideoDetail(videoId);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.iv_favorite) {
            // Favouriting needs currentVideo because its JSON is what gets stored; taps before
            // details load, or after a failed URL or key request cleared it, do nothing.
            if (null != currentVideo) {
                if (isFavorite) {
                    // A status above zero counts as success; on zero or less, isFavorite, the icon
                    // and the count stay unchanged and no event is posted.
                    long status = DatabaseManager.getInstance().removeFavorite(videoId);
                    if (status > 0) {
                        isFavorite = false;
                        favoriteButton.setImageResource(R.mipmap.icon_video_collect_normal);
                        favoriteCountView.setTextColor(isFavorite ? 0xFFF44336 : 0xFF999999);
                        if (isFavorite) {
                            favoriteCountView.setText("1");
                        } else {
                            favoriteCountView.setText("0");
                        }
                        // Other screens learn of the change through the event bus with the updated
                        // favourite flag.
                        EventBus.getDefault().post(new FavoriteEvent(currentVideo, false, 2));
                    }
                } else {
                    long status = DatabaseManager.getInstance().addFavorite(videoId, JSON.toJSONString(currentVideo));
                    if (status > 0) {
                        isFavorite = true;
                        favoriteButton.setImageResource(R.mipmap.icon_video_collect_pressed);
                        // Marks in shared preferences that a new favourite exists; only an add
                        // sets it and nothing here clears it.
                        SharedPrefs.getInstance().putString("NEWFAVOR", "YES");
                        favoriteCountView.setTextColor(isFavorite ? 0xFFF44336 : 0xFF999999);
                        if (isFavorite) {
                            favoriteCountView.setText("1");
                        } else {
                            favoriteCountView.setText("0");
                        }
                        EventBus.getDefault().post(new FavoriteEvent(currentVideo, true, 2));
                    }
                }
                // The home list is refreshed after every favorite tap on a loaded video, whether
                // or not the write succeeded.
                // Only a screen opened from the home list has its adapter; the favourites tab
                // hands none over.
                if (homeAdapter != null) {
                    homeAdapter.notifyDataSetChanged();
                }
            }
        } else if (vId == R.id.iv_qq_share) {
            if (null == videoDetail) {
                // Only QQ sharing reports missing details with a toast; the two WeChat buttons
                // ignore the tap silently.
                Toast.makeText(this, "mVideoDetail为空", Toast.LENGTH_SHORT).show();
            } else {
                // When the app is not installed the tap does nothing.
                if (ShareHelper.isQQInstalled()) {
                    shareTo(QQ.NAME);
                }
            }
        } else if (vId == R.id.iv_wx_share) {
            if (null != videoDetail) {
                if (ShareHelper.isWeChatInstalled()) {
                    shareTo(Wechat.NAME);
                }
            }
        } else if (vId == R.id.iv_friends_share) {
            if (null != videoDetail) {
                if (ShareHelper.isWeChatInstalled()) {
                    shareTo(WechatMoments.NAME);
                }
            }
        } else if (vId == R.id.iv_play) {

            if (currentVideo != null) {
                // Starts the same URL-request chain used for auto-play; the tapped view travels
                // along and is hidden in playVideo.
                presenter.loadPlayUrl(currentVideo, v);
            }
        }
    }

    private void shareTo(String platformName) {
        // Both share SDKs are initialised on every share; the outcome comes back through
        // onComplete, onError or onCancel.
        MobSDK.init(getApplicationContext());
        ShareSDK.initSDK(this);
        ShareHelper.share(platformName, videoDetail.getShareTitle()
                , videoDetail.getShareContent()
                , videoDetail.getShareImagUrl()
                , videoDetail.getShareUrl(), this);
    }

    // 每秒刷新一次底部的播放进度和缓冲进度
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "执行了Runnable");
            // Ends this run without rescheduling until a controller exists; onInfo posts the loop
            // again on the next rendering start.
            if (playerControl == null || controllerView == null) {
                return;
            }

            if (controllerView.isShowing()) {
                // The thin bar shows only while the full controller overlay is hidden, so the two
                // progress displays never appear together.
                bufferProgressBar.setVisibility(View.GONE);
            } else {
                bufferProgressBar.setVisibility(View.VISIBLE);
            }

            int curPosition = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();

            // Guards the division below; a zero duration also ends the loop without rescheduling.
            if (duration == 0) {
                return;
            }

            // Scales the position to thousandths of the duration, e.g. position 30000 of 120000
            // gives 250; multiplying in long keeps large positions from overflowing int.
            long pos = 1000L * curPosition / duration;

            int bufferPercent = playerControl.getBufferPercentage();

            // Buffer percentage 0 to 100 is multiplied by 10 to match the thousandths used for the
            // primary progress, e.g. 40 percent gives 400.
            int bufferProgress = bufferPercent * 10;

            bufferProgressBar.setProgress((int) pos);
            bufferProgressBar.setSecondaryProgress(bufferProgress);

            // Reschedules itself every second; onCompletion, onError and onDestroy remove the
            // pending run.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Adapter handed to the controller; playback calls forward to videoPlayerView, while
     * full-screen state is handled purely through the requested orientation.
     */
    private PlayerControl playerControl = new PlayerControl() {

        @Override
        public void start() {
            Log.d(TAG, "执行了mVideoPlayerView.start()");
            videoPlayerView.start();
        }

        @Override
        public void pause() {
            videoPlayerView.pause();
        }

        @Override
        public int getDuration() {
            return videoPlayerView.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return videoPlayerView.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            videoPlayerView.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return videoPlayerView.isPlaying();
        }

        @Override
        public boolean isComplete() {
            // Always reports not complete, so the controller never learns of a finished video from
            // here.
            return false;
        }

        @Override
        public int getBufferPercentage() {
            return videoPlayerView.getBufferPercentage();
        }

        @Override
        public boolean isFullScreen() {
            // Full-screen means a landscape orientation was requested; the device's actual
            // orientation is not consulted.
            return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        @Override
        public void toggleFullScreen() {

            if (isFullScreen()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Below Gingerbread the orientation is fixed landscape; newer versions get sensor
                // landscape, so either landscape side works.
                setRequestedOrientation(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        @Override
        public void exitFullScreen() {
            if (isFullScreen()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    };

    private void createVideoControllerView() {

        Log.d(TAG, "执行了createVideoControllerView");
        // Any previous controller is hidden and dropped first, so each rendering start leaves only
        // one overlay attached.
        if (controllerView != null) {
            controllerView.hide();
            controllerView = null;
        }

        // Built inside floatContainer with auto-hide off, so the overlay stays until something
        // hides it, such as playVideo or a configuration change.
        controllerView = new Builder(this, playerControl, null).setTitle(currentVideo.getTitle())
                .setVideoView(videoPlayerView)
                .canControlVolume(true)
                .canControlBrightness(true)
                .canSeekVideo(true)
                .setBackIcon(R.drawable.video_top_back)//顶部左侧返回按钮
                .setPauseIcon(R.drawable.ic_media_pause)//暂停
                .setPlayIcon(R.drawable.ic_media_play)//播放
                .setFullScreenIcon(R.drawable.ic_media_fullscreen_stretch)
                .autoHide(false)
                .build(floatContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending loop before release keeps progressUpdater from querying a released
        // player.
        handler.removeCallbacks(progressUpdater);
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }
    }

    @Override
    public void setBinder(DetailContract.Presenter binder) {
        Log.d(TAG, "执行了setBinder");
        presenter = binder;
    }

    @Override
    public void showVideoDetailSuccess(VideoDetail detail) {
        Log.d(TAG, "执行了showVideoDetailSuccess");

        if (detail == null) {
            // A null detail leaves the loading view in its no-data state; no list, cover or play
            // request follows.
            loadingView.setState(LoadingState.NO_DATA, "");
        } else {
            loadingView.setState(LoadingState.SUCCESS, "");
            loadingView.setVisibility(View.GONE);

            videoDetail = detail;

            titleView.setText(detail.getTitle());
            sourceView.setText("来源：" + detail.getSource_name());
            Glide.with(this)
                    .load(detail.getImage())
                    .placeholder(R.drawable.ic_default_small)
                    .centerCrop()
                    .crossFade()
                    .into(playerMask);

            // A minimal VideoInfo is built from the detail; it is what gets stored for favourites
            // and history and what the URL request receives.
            currentVideo = new VideoInfo();
            currentVideo.setImage(detail.getImage());
            currentVideo.setTitle(detail.getTitle());
            currentVideo.setId(detail.getId());
            currentVideo.setSource_name(detail.getSource_name());


            // Related videos are appended with type 0, while ads get type 1 in buildAdItem; ads
            // that already arrived are placed now, otherwise onAdsLoaded places them later.
            if (detail.getRelist() != null && detail.getRelist().size() > 0) {
                for (VideoDetailItem detailItem : detail.getRelist()) {
                    detailItems.add(VideoDetailItemAndAd.getVideoInfoAndAdForType(0, detailItem));
                }
                insertAdsIntoList();
                detailAdapter.notifyDataSetChanged();
            }
            // Requests the play URL immediately so playback begins without a tap, unless the guide
            // overlay is showing.
            presenter.loadPlayUrl(currentVideo, playButton);
        }
    }

    private boolean insertAdsIntoList() {
        // Called from both showVideoDetailSuccess and onAdsLoaded, whichever comes second, so ads
        // are placed once both the related list and the ads are present. It returns true whenever
        // ads exist, even if none fit the list.
        if (adViews != null && adViews.size() > 0) {
            // Locks the shared list while rows are inserted.
            synchronized (detailItems) {
                for (int i = 0; i < adViews.size(); i++) {
                    VideoDetailItemAndAd ad = buildAdItem(adViews.get(i));
                    // First ad goes to index 2 only if the list has more than three rows; ad i
                    // goes to 5i+2 in the list as already grown. With 10 related rows: ad 0 at 2
                    // (size 11), ad 1 at 7 (size 12), ad 2's index 12 is not below 12, so the
                    // method returns.
                    if (i == 0) {
                        //确保第一个广告的位置的条目必须已经存在
                        if (detailItems.size() > 3) {
                            detailItems.add(2, ad);
                        }
                    } else {
                        int index = 3 + i * 4 + i - 1;
                        if (index >= detailItems.size())
                            return true;
                        detailItems.add(index, ad);
                    }
                }
            }
            return true;
        }
        return false;
    }

    private VideoDetailItemAndAd buildAdItem(NativeExpressADView adView) {
        VideoDetailItemAndAd videoInfoAndAd = new VideoDetailItemAndAd();
        videoInfoAndAd.setAdView(adView);
        videoInfoAndAd.setVideo_type(1);
        return videoInfoAndAd;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {


        // Before the first video renders there is no controller, so rotation falls through to
        // default handling with no resizing.
        if (null == floatContainer
                || null == controllerView) {
            super.onConfigurationChanged(config);
            return;
        }

        ViewGroup.LayoutParams lp = floatContainer.getLayoutParams();
        controllerView.hide();

        // Portrait restores the title bar, the fixed video height and list scrolling; landscape
        // hides the title bar, stretches the container to the whole screen and stops the list from
        // scrolling.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBar.setVisibility(View.VISIBLE);

            lp.height = (int) getResources().getDimension(R.dimen.video_height);
            lp.width = ScreenUtils.getScreenX();
            ViewTranslator.of(floatContainer).translateY(0);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            recyclerView.setEnableScroll(true);
        } else {
            titleBar.setVisibility(View.GONE);

            lp.height = ScreenUtils.getScreenY();
            lp.width = ScreenUtils.getScreenX();
            ViewTranslator.of(floatContainer).translateY(0);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            recyclerView.setEnableScroll(false);
        }

        floatContainer.setLayoutParams(lp);

        // In this branch super runs only after the new layout params are applied.
        super.onConfigurationChanged(config);
    }

    @Override
    public void showError(ApiException e) {
        // Network failures show the network-error state; every other failure shows the server's
        // message.
        if (ApiExceptionUtils.isNetworkError(e)) {
            loadingView.setState(LoadingState.NET_ERROR, "");
        } else {
            loadingView.setState(LoadingState.SERVER_ERROR, e.message);
        }
    }

    @Override
    public void showPlayUrlSuccess(VideoInfo videoInfo, String videoUrl, View v) {
        Log.d(TAG, "执行了showPlayUrlSuccess");
        // Without a stored public key the URL cannot be decrypted yet, so the presenter fetches
        // one and the chain continues in showPublicKeySuccess or showPublicKeyFailed.
        String publicKey = KeyManager.getPublic();
        if (TextUtils.isEmpty(publicKey)) {
            presenter.loadPublicKey(videoInfo, videoUrl, v);
        } else {
            String playUrl = CryptoUtils.decrypt(KeyManager.getPublic(), videoUrl);
            // An empty decrypt result clears currentVideo, after which play and favourite taps do
            // nothing until details load again.
            if (TextUtils.isEmpty(playUrl)) {
                clearCurrentVideo();
            } else {
                // Auto-play is skipped while the first-visit guide is shown; showPublicKeySuccess
                // plays without this check.
                if (guideLayout.getVisibility() != View.VISIBLE) {
                    playVideo(videoInfo, v, playUrl);
                }
            }
        }
    }

    @Override
    public void showPlayUrlFailed(VideoInfo videoInfo, View v) {
        if (null != currentVideo) {
            // Only a failure for the video now shown clears it; a reply for another id leaves
            // currentVideo untouched.
            if (currentVideo.getId() == videoInfo.getId()) {
                clearCurrentVideo();
            }
        }
    }

    @Override
    public void showPublicKeySuccess(VideoInfo videoInfo, String publicKey, String videoUrl, View v) {
        // Decryption reads the key from KeyManager, not from the publicKey argument, so it relies
        // on that key already being stored there.
        String playUrl = CryptoUtils.decrypt(KeyManager.getPublic(), videoUrl);
        if (TextUtils.isEmpty(playUrl)) {
            clearCurrentVideo();
        } else {
            playVideo(videoInfo, v, playUrl);
        }
    }

    @Override
    public void showPublicKeyFailed(VideoInfo videoInfo, String videoUrl, View v) {
        clearCurrentVideo();
    }

    private void playVideo(VideoInfo videoInfo, View v, String videoUrl) {

        Log.d(TAG, "执行了playVideo");
        // History is written before the null check below, so a video is recorded even when
        // playback is then abandoned.
        DatabaseManager.getInstance().addHistory(videoInfo.getId(), JSON.toJSONString(videoInfo));
        Log.d(TAG, "NEWHISTORY");
        SharedPrefs.getInstance().putString("NEWHISTORY", "YES");

        // The field is null once a URL or key request has failed.
        if (this.currentVideo == null) {
            LogUtils.log("VideoDetail", "---playVideo---delay play but mCurrentPlayVideoInfo is Released");
            return;
        }


        // The views are switched while holding currentVideo's lock; with the null check above, a
        // cleared field stops playback before any view changes.
        synchronized (this.currentVideo) {
            // Hides the view that started the request, which is the play button in both the
            // auto-play and the tap path.
            v.setVisibility(View.INVISIBLE);

            if (null != controllerView) {
                controllerView.hide();
            }

            playerMask.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            videoPlayerView.setVisibility(View.VISIBLE);
            // Setting the path begins preparation; the listener's onPrepared then seeks, starts
            // playback and hides the cover.
            videoPlayerView.setVideoPath(videoUrl);

        }
    }


    @Override
    public void onBackPressed() {
        // While landscape is requested, Back only returns to portrait; a second Back leaves the
        // screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAdsLoaded(List<NativeExpressADView> adViews) {
        this.adViews = adViews;
        // The adapter is notified only when ads exist; if the related list has not arrived yet,
        // the ads wait in adViews.
        if (insertAdsIntoList() && detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdClosed(NativeExpressADView adView) {
        if (detailAdapter != null) {
            detailAdapter.removeAd(adView);
        }
    }

    private void clearCurrentVideo() {

        currentVideo = null;
    }


    /**
     * Share results only produce a toast; the platform, action code and result map are not used.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        ToastUtils.show("分享成功");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        ToastUtils.show("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        ToastUtils.show("分享取消");
    }
}
