/*
 * Shows one video chosen by the "video_id" intent extra and plays it in an inline player above a
 * list of related videos mixed with native ads. onCreate validates the extras, starts the optional
 * ad request and builds the views; initViews then asks the presenter for the detail. The
 * presenter's callbacks run the rest in order: showVideoDetailSuccess fills the page and requests
 * an encrypted play URL. showPlayUrlSuccess, or showPublicKeySuccess once a key has been fetched,
 * decrypts it and calls playVideo, after which the MediaPlayerListener drives the cover, the
 * spinner, the controller and the once-a-second progress loop. Ads and detail arrive
 * independently, and both write into relatedItems through insertAds.
 */
package com.calnelio.video.module.detail.activity;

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
import com.calnelio.base.common.videoplayer.util.ViewTranslator;
import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;
import com.calnelio.base.common.videoplayer.controller.VideoController;
import com.calnelio.base.ui.adapter.listener.ItemClickListener;
import com.calnelio.base.ui.activity.BaseActivity;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.common.ad.AdLoader;
import com.calnelio.business.common.share.ShareHelper;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.business.core.http.exception.ApiExceptionUtils;
import com.calnelio.video.mvp.ViewInjector;
import com.calnelio.video.mvp.contract.DetailContract;
import com.calnelio.video.lib.R;
import com.calnelio.video.util.SharedPrefs;
import com.calnelio.video.helper.VideoDetailNavigator;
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
 * Serves as its own click handler, ShareSDK result listener, ad callback target and the
 * presenter's view in the detail contract.
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, AdLoader.AdListener, DetailContract.DetailView {

    private static final String TAG = "VideoDetailActivity";

    private FrameLayout guideLayout;
    private FunLoadingStateView loadingStateView;
    private TitleBar titleBar;
    private TextView titleText, sourceText;

    private TextView favoriteCountText;
    private ImageView favoriteButton, friendsShareButton, wxShareButton, playButton, qqShareButton;
    private FunRecycleView recyclerView;
    private DetailAdapter adapter;
    /**
     * Stays null until onAdsLoaded, so insertAds adds nothing while it is unset.
     */
    private List<NativeExpressADView> adViews;

    private RelativeLayout floatVideoContainer;
    private VideoPlayerView videoPlayerView;
    private ProgressBar progressBar;
    private View loadingView;

    private ImageView playerMask;
    /**
     * Built in showVideoDetailSuccess and set back to null by clearCurrentVideo; while null, the
     * favorite and play buttons do nothing.
     */
    private volatile VideoInfo currentVideoInfo = null;
    private VideoController videoController;
    private LinearLayoutManager layoutManager;

    private DetailContract.Presenter presenter;
    private AdLoader adLoader;

    private boolean isFavorite;

    private VideoDetail videoDetail;
    private int videoId;
    /**
     * Resume position from the "progress" extra, defaulting to 0; onPrepared passes it to seekTo
     * once and then zeroes it.
     */
    private int savedProgress;
    /**
     * Bound to the main looper, so progressRunnable always touches the views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Related videos (type 0) mixed with ad wrappers (type 1); list positions in the item click
     * handler index into this list.
     */
    private ArrayList<VideoDetailItemAndAd> relatedItems = new ArrayList<>();

    /**
     * Refreshes the thin progress bar and re-posts itself every 1000 ms; it stops on its own once
     * getDuration returns 0 and is removed on completion, error and destroy.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "执行了Runnable");
            // videoController exists only after the first rendered frame, so ticks that run
            // earlier do nothing.
            if (playerControl == null || videoController == null) {
                return;
            }

            // The thin bar appears only while the controller overlay is hidden.
            if (videoController.isShowing()) {
                progressBar.setVisibility(View.GONE);
            } else{
                progressBar.setVisibility(View.VISIBLE);
            }

            int position = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();

            if (duration != 0) {
                // Maps playback to a 0–1000 scale, e.g. 30000 of 120000 gives 1000*30000/120000 =
                // 250. The long literal keeps 1000*position from overflowing int once position
                // passes 2147483.
                long pos = 1000l * position / duration;
                // Scales a 0–100 buffer percentage to the same range, e.g. 45 becomes 450.
                int bufferPercent = playerControl.getBufferPercentage() * 10;

                progressBar.setProgress((int) pos);
                progressBar.setSecondaryProgress(bufferPercent);

                handler.postDelayed(this, 1000l);
            }
        }
    };

    /**
     * Bridge the VideoController uses to drive videoPlayerView; full-screen state comes from the
     * requested orientation rather than a separate flag.
     */
    private VideoController.PlayerControl playerControl = new VideoController.PlayerControl() {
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
            return false;
        }

        @Override
        public int getBufferPercentage() {
            return videoPlayerView.getBufferPercentage();
        }

        @Override
        public boolean isFullScreen() {
            // Both landscape constants count as full screen, matching the two values
            // toggleFullScreen can set.
            return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        @Override
        public void toggleFullScreen() {
            if (isFullScreen()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Sensor landscape exists only from Gingerbread on; older platforms get fixed
                // landscape.
                setRequestedOrientation(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        @Override
        public void exitFullScreen() {
            if (isFullScreen()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };
    private SwipeBackLayout swipeBackLayout;
    private VideoInfoAdapter homeAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        // The keep-screen-on flag is held only while the activity is in the foreground, and
        // onPause drops it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Playback is paused whenever the activity leaves the foreground.
        videoPlayerView.pause();
    }

    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated here so initViews can look things up through it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_video_detail, null);

        setContentView(contentView);
        swipeBackLayout = getSwipeBackLayout();
        // Enables the swipe-back gesture from the left edge only.
        swipeBackLayout.setEnableGesture(true);
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        swipeBackLayout.setEdgeSize(500);
        // Comes from a shared holder and may be null; onClick checks for null before refreshing
        // it.
        homeAdapter =  (VideoInfoAdapter) DetailDataHolder.getInstance().getHomeAdapter();


        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // A missing extra gives -1, which the check below treats like any id of 0 or less and
            // finishes before any view is built.
            videoId = intent.getIntExtra("video_id", -1);
            // The favorite lookup runs before the id is validated, so it also runs for -1.
            isFavorite = DatabaseManager.getInstance().isFavorite(videoId);
            savedProgress = intent.getIntExtra("progress", 0);
            if (videoId <= 0) {
                finish();
            } else {
                String appId = KeyManager.getGDTPlayId();
                // Ads are only requested when an ad id is configured; otherwise adViews stays null
                // and the list holds only videos.
                if (!TextUtils.isEmpty(appId)) {
                    adLoader = new AdLoader(this, appId, this);
                    adLoader.loadAd();
                }
                initViews(contentView);
            }
        }
    }

    private void initViews(View contentView) {
        // The presenter must be set through setBinder before the end of this method, because
        // loadVideoDetail is called on it there.
        new ViewInjector(this).bind(contentView);

        titleBar = findViewById(R.id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingStateView = findViewById(R.id.loading_state_view);


        titleText = findViewById(R.id.tv_video_title);
        sourceText = findViewById(R.id.tv_video_source);
        favoriteCountText = findViewById(R.id.tv_favorite_count);

        favoriteButton = findViewById(R.id.iv_favorite);
        friendsShareButton = findViewById(R.id.iv_friends_share);
        wxShareButton = findViewById(R.id.iv_wx_share);

        qqShareButton = findViewById(R.id.iv_qq_share);
        playButton = findViewById(R.id.iv_play);

        recyclerView = contentView.findViewById(R.id.recycler_view);

        floatVideoContainer = contentView.findViewById(R.id.layout_float_video_container);
        videoPlayerView = contentView.findViewById(R.id.video_player_view);
        loadingView = contentView.findViewById(R.id.video_progress_loading);

        progressBar = contentView.findViewById(R.id.video_progress_bar);

        playerMask = contentView.findViewById(R.id.video_player_mask);

        guideLayout = findViewById(R.id.myFrameLayout);
        // the guide overlay is shown only until the first check has been stored
        if (SharedPrefs.getInstance().getString("ISFIRSTCHECK", "") == null || SharedPrefs.getInstance().getString("ISFIRSTCHECK", "").equals("")) {
            guideLayout.setVisibility(View.VISIBLE);
            SharedPrefs.getInstance().putString("ISFIRSTCHECK", "YES");
        }else{
            guideLayout.setVisibility(View.GONE);
        }
        // Tapping the overlay only hides it; playback does not start until the play button is
        // tapped.
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
            }
        });


        videoPlayerView.setIsSmallScreen(true);
        // These callbacks carry playback from setVideoPath through start, buffering, completion
        // and error.
        videoPlayerView.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "执行了onPrepared");

                // The resume position from the "progress" extra is applied before start, so
                // playback does not begin at zero first. It is used once: a replay starts at zero.
                if (savedProgress > 0) {
                    LogUtils.log("VideoDetail", "-onPrepared- currentProgress:" + savedProgress);
                    videoPlayerView.seekTo(savedProgress);
                    savedProgress = 0;
                }

                // Starts playback, hides the cover image and hides the status bar even in
                // portrait; onConfigurationChanged clears that flag when returning to portrait.
                videoPlayerView.start();
                playerMask.setVisibility(View.GONE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "执行了onCompletion");

                // Puts the screen back in its pre-play state: play button and cover visible,
                // portrait orientation, container at zero offset, progress loop stopped.
                playButton.setVisibility(View.VISIBLE);
                playerMask.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                ViewTranslator.of(floatVideoContainer)
                        .translateY(0f);

                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "执行了onError");

                // Errors get the same reset as completion, so the user can tap play again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                progressBar.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);

                handler.removeCallbacks(progressRunnable);

                playButton.setVisibility(View.VISIBLE);
                playerMask.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "执行了onInfo");

                // The first rendered frame starts the progress loop and builds a new controller,
                // which replaces any earlier one.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    progressBar.setVisibility(View.VISIBLE);
                    handler.post(progressRunnable);
                    loadingView.setVisibility(View.GONE);

                    createVideoController();

                    videoController.show();
                    videoController.setTitle(currentVideoInfo.getTitle());

                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingView.setVisibility(View.VISIBLE);

                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingView.setVisibility(View.GONE);

                }
                return false;
            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DetailAdapter(this, relatedItems);
        adapter.setItemListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the tapped item's detail with progress 0 and finishes this screen, so only
                // one detail screen stays open.
                VideoDetailNavigator.open(VideoDetailActivity.this, relatedItems.get(position).getId(), 0);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(adapter);


        // All five buttons share this activity's onClick.
        playButton.setOnClickListener(this);
        qqShareButton.setOnClickListener(this);
        wxShareButton.setOnClickListener(this);
        friendsShareButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);


        // The cover image stays visible until onPrepared hides it.
        playerMask.setVisibility(View.VISIBLE);

        // The count shown is only "1" or "0" from the local favorite flag, not a server total; one
        // text colour marks favorited, another not.
        favoriteButton.setImageResource(isFavorite ? R.mipmap.icon_video_collect_pressed : R.mipmap.icon_video_collect_normal);
        favoriteCountText.setTextColor(isFavorite ? 0xFFF44336 : 0xFF999999);
        if (isFavorite) {
            favoriteCountText.setText("1");
        } else {
            favoriteCountText.setText("0");
        }
        floatVideoContainer.setVisibility(View.VISIBLE);

        // Starts the load whose result arrives in showVideoDetailSuccess or showError.
        presenter.loadVideoDetail(videoId);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.iv_favorite) {
            // Favorite taps do nothing until the detail has loaded, or after a play URL failure
            // has cleared the video.
            if (currentVideoInfo != null) {
                if (isFavorite) {

                    // A return above 0 counts as success; only then do the flag, the icon and the
                    // event change.
                    if (DatabaseManager.getInstance().removeFavorite(videoId) > 0) {
                        isFavorite = false;

                        favoriteButton.setImageResource(R.mipmap.icon_video_collect_normal);
                        // isFavorite is already false here, so these ternaries pick the
                        // unfavorited colour and "0".
                        favoriteCountText.setTextColor(isFavorite ? 0xFFF44336 : 0xFF999999);
                        favoriteCountText.setText(isFavorite ? "1" : "0");

                        EventBus.getDefault().post(new FavoriteEvent(currentVideoInfo, false, 2));

                    }
                } else {

                    // Stores the whole VideoInfo as JSON under videoId so it can be shown without
                    // another request.
                    if (DatabaseManager.getInstance().addFavorite(videoId, JSON.toJSONString(currentVideoInfo)) > 0) {
                        isFavorite = true;

                        favoriteButton.setImageResource(R.mipmap.icon_video_collect_pressed);
                        SharedPrefs.getInstance().putString("NEWFAVOR", "YES");
                        favoriteCountText.setTextColor(isFavorite ? 0xFFF44336 : 0xFF999999);
                        favoriteCountText.setText(isFavorite ? "1" : "0");

                        EventBus.getDefault().post(new FavoriteEvent(currentVideoInfo, true, 2));

                    }
                }

                // The home list is redrawn on every favorite tap, even when the database call
                // changed nothing.
                // Only a screen opened from the home list has its adapter; the favourites tab
                // hands none over.
                if (homeAdapter != null) {
                    homeAdapter.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.iv_qq_share) {


            // Only the QQ button gives a toast when the detail is missing; both WeChat buttons
            // ignore the tap silently.
            if (videoDetail == null) {
                Toast.makeText(this, "mVideoDetail为空", Toast.LENGTH_SHORT).show();
            } else {
                // Nothing happens if the target app is not installed.
                if (ShareHelper.isQQInstalled()) {
                    share(QQ.NAME);
                }
            }
        } else if (id == R.id.iv_wx_share) {
            if (videoDetail != null) {

                if (ShareHelper.isWeChatInstalled()) {
                    share(Wechat.NAME);
                }
            }


        } else if (id == R.id.iv_friends_share) {

            if (videoDetail != null) {
                if (ShareHelper.isWeChatInstalled()) {
                    share(WechatMoments.NAME);
                }
            }


        } else if (id == R.id.iv_play) {
            if (currentVideoInfo != null) {
                // Passes the button along so playVideo can hide it once playback is set up.
                presenter.loadPlayUrl(currentVideoInfo, v);
            }
        }
    }

    private void share(String name) {
        // Both SDKs are initialised on every share before ShareHelper runs; results come back to
        // onComplete, onError or onCancel because this activity is passed as the listener.
        MobSDK.init(getApplicationContext());
        ShareSDK.initSDK(this);
        ShareHelper.share(name, videoDetail.getShareTitle(), videoDetail.getShareContent(), videoDetail.getShareImagUrl(), videoDetail.getShareUrl(), this);
    }

    /**
     * Any previous controller is hidden and dropped first so two overlays never stack in the
     * container.
     */
    private void createVideoController() {
        Log.d(TAG, "执行了createVideoControllerView");
        if (videoController != null) {
            videoController.hide();
            videoController = null;
        }

        // Built into floatVideoContainer with autoHide off, so it stays up until
        // onConfigurationChanged, playVideo or a later rebuild hides it.
        videoController = new VideoController.Builder(this, playerControl, null)
                .setTitle(currentVideoInfo.getTitle())
                .setVideoView(videoPlayerView)
                .canControlBrightness(true)
                .canControlVolume(true)
                .canSeekVideo(true)
                .setBackIcon(R.drawable.video_top_back)
                .setPauseIcon(R.drawable.ic_media_pause)
                .setPlayIcon(R.drawable.ic_media_play)
                .setFullScreenIcon(R.drawable.ic_media_fullscreen_stretch)
                .autoHide(false)
                .build(floatVideoContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes pending ticks so none run against the player after release.
        handler.removeCallbacks(progressRunnable);

        if (this.videoPlayerView != null) {
            this.videoPlayerView.release();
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
        // A null detail only switches the state view to "no data"; nothing else on the page is
        // filled.
        if (detail == null) {
            loadingStateView.setState(LoadingState.NO_DATA, "");

        } else {
            loadingStateView.setState(LoadingState.SUCCESS, "");
            loadingStateView.setVisibility( View.GONE);
            videoDetail = detail;

            titleText.setText(videoDetail.getTitle());
            sourceText.setText("来源：" + videoDetail.getSource_name());

            Glide.with(this)
                    .load(videoDetail.getImage())
                    .placeholder(R.drawable.ic_default_small)
                    .centerCrop()
                    .crossFade()
                    .into(playerMask);

            // A minimal VideoInfo built from the detail is what favorites, history, the play URL
            // request and the controller title all use.
            currentVideoInfo = new VideoInfo();
            currentVideoInfo.setImage(videoDetail.getImage());
            currentVideoInfo.setTitle(videoDetail.getTitle());
            currentVideoInfo.setId(videoDetail.getId());
            currentVideoInfo.setSource_name(videoDetail.getSource_name());

            // Related videos are added only when the list is non-empty, so ads are inserted only
            // when there are videos to mix them into.
            if (videoDetail.getRelist() != null && videoDetail.getRelist().size() > 0) {
                for (VideoDetailItem detailItem : videoDetail.getRelist()) {
                    relatedItems.add(VideoDetailItemAndAd.getVideoInfoAndAdForType(0, detailItem));

                }

                // Inserts ads that may already have arrived through onAdsLoaded before the detail.
                insertAds();
                adapter.notifyDataSetChanged();
            }

            // Requests the play URL straight away so playback can start without a tap; the play
            // button is the view hidden once playback is set up.
            presenter.loadPlayUrl(currentVideoInfo, playButton);
        }

    }

    /**
     * Puts ad wrappers into relatedItems and returns true whenever any ads are loaded, even if
     * none fit the current list. It runs from both onAdsLoaded and showVideoDetailSuccess, so
     * whichever of the two arrives second does the insertion. Callers must notify the adapter
     * afterwards.
     */
    private boolean insertAds() {
        if (adViews != null && adViews.size() > 0) {

            // Both callers mutate the list inside this lock.
            synchronized ((relatedItems)) {

                for (int i = 0; i < adViews.size(); i++) {
                    VideoDetailItemAndAd wrapper = wrapAd(adViews.get(i));

                    // The first ad goes to index 2, but only when the list holds more than 3
                    // items.
                    if (i == 0) {

                        if (relatedItems.size() > 3) {
                            relatedItems.add(2, wrapper);

                        }
                    } else {
                        // later ads follow every five entries after the first one
                        int position = i * 4 + 3;
                        // Works out to 5*i+2, so ads land at 2, 7, 12 with four items between
                        // them. With 10 videos: ad 0 at 2 (size 11), ad 1 at 7 (size 12), then 12
                        // is not below 12, so the loop stops and later ads are dropped.
                        int next = position + i - 1;

                        if (next >= relatedItems.size()) {
                            break;
                        }
                        relatedItems.add(next, wrapper);


                    }
                }
            }

            return true;
        } else {
            // 没广告
            return false;
        }
    }

    private VideoDetailItemAndAd wrapAd(NativeExpressADView nativeExpressADView) {
        VideoDetailItemAndAd adWrapper = new VideoDetailItemAndAd();
        adWrapper.setAdView(nativeExpressADView);
        // Type 1 marks ad entries; related videos are created with type 0.
        adWrapper.setVideo_type(1);
        return adWrapper;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Before the first rendered frame creates a controller, rotation leaves the player layout
        // untouched.
        if (floatVideoContainer == null || videoController == null) {
            super.onConfigurationChanged(newConfig);
        } else {
            ViewGroup.LayoutParams layoutParams = floatVideoContainer.getLayoutParams();

            // The overlay is hidden on every orientation switch.
            videoController.hide();

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                titleBar.setVisibility(View.VISIBLE);
                // Portrait returns the container to its fixed height at screen width, shows the
                // title bar and the status bar, and lets the list scroll again.
                layoutParams.height = (int) getResources().getDimension(R.dimen.video_height);
                layoutParams.width = ScreenUtils.getScreenX();

                ViewTranslator.of(floatVideoContainer)
                        .translateY(0f);

                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                recyclerView.setEnableScroll(true);

            } else {
                // Landscape fills the screen, hides the title bar and status bar, and locks list
                // scrolling.
                titleBar.setVisibility(View.GONE);
                layoutParams.height = ScreenUtils.getScreenY();
                layoutParams.width = ScreenUtils.getScreenX();

                ViewTranslator.of(floatVideoContainer)
                        .translateY(0f);

                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                recyclerView.setEnableScroll(false);
            }
            floatVideoContainer.setLayoutParams(layoutParams);
            super.onConfigurationChanged(newConfig);


        }
    }


    @Override
    public void showError(ApiException e) {

        // Network failures get a generic state; other failures show the server's message.
        if (ApiExceptionUtils.isNetworkError(e)) {
            loadingStateView.setState(LoadingState.NET_ERROR, "");
        } else {
            loadingStateView.setState(LoadingState.SERVER_ERROR, e.message);
        }
    }

    /**
     * The play URL can only be decrypted once a public key is stored. Without one, the key is
     * fetched first and showPublicKeySuccess continues the flow.
     */
    @Override
    public void showPlayUrlSuccess(VideoInfo info, String encryptedUrl, View view) {
        Log.d(TAG, "执行了showPlayUrlSuccess");


        String publicKey = KeyManager.getPublic();
        if (TextUtils.isEmpty(publicKey)) {
            presenter.loadPublicKey(info, encryptedUrl, view);

        } else {
            // An empty result from decryption clears the current video, which disables the
            // favorite and play buttons until a new detail arrives.
            String decodeUrl = CryptoUtils.decrypt(KeyManager.getPublic(), encryptedUrl);
            if (TextUtils.isEmpty(decodeUrl)) {
                clearCurrentVideo();

            } else {
                // Autoplay is held back while the guide overlay is up; the play button stays
                // visible, so tapping it after dismissing the overlay runs this again.
                if (guideLayout.getVisibility() !=View.VISIBLE) {
                    playVideo(info, view, decodeUrl);
                }
            }
        }

    }

    @Override
    public void showPlayUrlFailed(VideoInfo info, View view) {
        // A failure is applied only when it is for the video being shown; failures for any other
        // id are ignored.
        if (currentVideoInfo != null && currentVideoInfo.getId() == info.getId()) {
            clearCurrentVideo();
        }
    }

    @Override
    public void showPublicKeySuccess(VideoInfo info, String publicKey, String encryptedUrl, View v) {

        // Decrypts with the stored key rather than the publicKey argument. Unlike
        // showPlayUrlSuccess, this path does not check the guide overlay.
        String decodeUrl = CryptoUtils.decrypt(KeyManager.getPublic(), encryptedUrl);
        if (TextUtils.isEmpty(decodeUrl)) {
            clearCurrentVideo();

        } else {
            playVideo(info, v, decodeUrl);
        }


    }

    @Override
    public void showPublicKeyFailed(VideoInfo info, String encryptedUrl, View view) {
        clearCurrentVideo();

    }

    private void playVideo(VideoInfo info, View v, String decodeUrl) {
        Log.d(TAG, "执行了playVideo");

        // History is written before the null check below, so it is recorded even when playback is
        // skipped.
        DatabaseManager.getInstance().addHistory(info.getId(), JSON.toJSONString(info));
        Log.d(TAG, "NEWHISTORY");
        SharedPrefs.getInstance().putString("NEWHISTORY", "YES");

        if (currentVideoInfo == null) {
            LogUtils.log("VideoDetail", "---playVideo---delay play but mCurrentPlayVideoInfo is Released");
        } else {
            // Hides the trigger view and any controller, shows the cover and spinner, then hands
            // the URL to the player; the listener callbacks take over from there.
            synchronized (currentVideoInfo) {
                v.setVisibility(View.INVISIBLE);

                if (videoController != null) {
                    videoController.hide();
                }

                playerMask.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                videoPlayerView.setVisibility(View.VISIBLE);
                videoPlayerView.setVideoPath(decodeUrl);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back in landscape returns to portrait instead of leaving the screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAdsLoaded(List<NativeExpressADView> list) {
        adViews = list;
        // The adapter check covers ads arriving before initViews has created it. insertAds returns
        // true whenever any ads exist, so the adapter is notified even if none fit.
        if (insertAds() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdClosed(NativeExpressADView nativeExpressADView) {
        if (adapter != null) {
            // Removes the entry for the closed ad view from the list.
            adapter.removeAd(nativeExpressADView);
        }
    }

    private void clearCurrentVideo() {
        // Clearing this blocks favorite and play taps and makes a delayed playVideo skip playback.
        currentVideoInfo = null;
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The three share callbacks only show a toast for success, failure or cancel.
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
