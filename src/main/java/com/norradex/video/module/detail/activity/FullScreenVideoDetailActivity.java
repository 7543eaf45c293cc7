/*
 * Shows one video's detail screen and plays the video in a player that switches to fullscreen once
 * it is prepared. onCreate reads the video id and start position from the intent and may start an
 * ad load; initViews then asks the presenter (binder, supplied through setBinder, must be non-null
 * by then) for the detail. showVideoDetailSuccess builds videoInfo and requests the play URL,
 * which showPlayUrlSuccess decrypts with the KeyManager key, fetching that key first if none is
 * stored, before playVideo hands it to the player. videoInfo is the shared state: favouriting,
 * replay and playback all check it, and every URL or key failure nulls it.
 */
package com.norradex.video.module.detail.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.calnelio.base.util.LogUtils;
import com.calnelio.base.util.CryptoUtils;
import com.calnelio.base.util.ScreenUtils;
import com.calnelio.base.util.ToastUtils;
import com.calnelio.base.common.LoadingState;
import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.base.common.videoplayer.controller.VideoController;
import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;
import com.calnelio.base.common.videoplayer.util.ViewTranslator;
import com.calnelio.base.ui.activity.BaseActivity;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.common.ad.AdLoader;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.business.core.http.exception.ApiExceptionUtils;
import com.calnelio.business.common.share.ShareHelper;
import com.calnelio.video.mvp.ViewInjector;
import com.calnelio.video.mvp.contract.DetailContract;
import com.calnelio.video.util.SharedPrefs;
import com.norradex.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;
import com.calnelio.video.model.VideoDetail;
import com.calnelio.video.model.VideoDetailItem;
import com.calnelio.video.model.VideoDetailItemAndAd;
import com.calnelio.video.model.VideoInfo;
import com.mob.MobSDK;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import org.greenrobot.eventbus.EventBus;

//全屏播放
public class FullScreenVideoDetailActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, AdLoader.AdListener, DetailContract.DetailView {
    private static final String TAG = "VideoDetailActivity";
    private static final String TAG_DETAIL = "VideoDetail";
    private ImageView playIcon;
    private RelativeLayout floatVideoContainer;
    private VideoPlayerView videoPlayerView;
    private View loadingProgress;
    private ImageView playerMask;
    /**
     * 顶部的标题栏
     */
    private TitleBar titleBar;
    private VideoController videoController;
    /**
     * Bound to the main looper, so progressUpdater runs on the UI thread; onCompletion, onError
     * and onDestroy remove it through this same handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private DetailContract.Presenter binder;
    private VideoDetail videoDetail;
    /**
     * Read from the "video_id" extra; -1 when absent, and any value of 0 or less makes onCreate
     * finish the activity.
     */
    private int videoId;
    /**
     * Start position for the first onPrepared; reset to 0 there, so a later prepare (a replay)
     * starts from the beginning.
     */
    private int currentProgress;
    private FunLoadingStateView loadingStateView;
    private AdLoader adLoader;
    private List<NativeExpressADView> adViews;
    private SwipeBackLayout swipeBackLayout;

    private TextView videoTitleView;
    private TextView videoSourceView;
    private TextView favoriteCountView;
    private ImageView favoriteIcon;
    private ImageView qqShareIcon;
    private ImageView wxShareIcon;
    private ImageView friendsShareIcon;
    /**
     * Mirrors whether DatabaseManager holds a favourite row for videoId; the count label shows "1"
     * or "0" from this flag alone.
     */
    private boolean isFavorite;
    /**
     * Set only in showVideoDetailSuccess and nulled only by clearVideoInfo; while null, the
     * favourite and play icons do nothing and playVideo returns early.
     */
    private volatile VideoInfo videoInfo = null;

    /**
     * Related videos as type-0 rows with type-1 ad rows spliced in by insertAdViews, which locks
     * on this list.
     */
    private ArrayList<VideoDetailItemAndAd> videoItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_full_screen_video_detail, null);
        setContentView(view);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEnableGesture(true);
        // Swipe-back is tracked from the left edge over half the screen width, e.g. 540 px on a
        // 1080 px wide screen.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        int screenWidth = ScreenUtils.getScreenX();
        swipeBackLayout.setEdgeSize(screenWidth / 2);
        Intent intent = getIntent();
        // A missing intent ends the activity before any extra is read or any view is set up, so
        // later null checks on views matter.
        if (intent == null) {
            finish();
            return;
        }
        videoId = intent.getIntExtra("video_id", -1);
        Log.d(TAG_DETAIL, "videoId================" + videoId);
        // The favourite lookup runs before the id check, so it also runs for -1.
        isFavorite = DatabaseManager.getInstance().isFavorite(videoId);
        currentProgress = intent.getIntExtra("progress", 0);
        if (videoId <= 0) {
            finish();
            return;
        }
        String adId = KeyManager.getGDTPlayId();
        // Ads are optional: with no configured id, adLoader stays null and adViews is never
        // filled.
        if (!TextUtils.isEmpty(adId)) {
            adLoader = new AdLoader(this, adId, this);
            adLoader.loadAd();
        }
        initViews(view);
    }

    private void initViews(View view) {
        // Injection runs before the findViewById calls below.
        new ViewInjector(this).bind(view);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 加载状态指示View
         */
        loadingStateView = findViewById(R.id.loading_state_view);
        videoTitleView = findViewById(R.id.tv_video_title);
        videoSourceView = findViewById(R.id.tv_video_source);
        favoriteCountView = findViewById(R.id.tv_favorite_count);
        favoriteIcon = findViewById(R.id.iv_favorite);
        friendsShareIcon = findViewById(R.id.iv_friends_share);
        wxShareIcon = findViewById(R.id.iv_wx_share);
        qqShareIcon = findViewById(R.id.iv_qq_share);
        playIcon = findViewById(R.id.iv_play);
        floatVideoContainer = view.findViewById(R.id.layout_float_video_container);
        videoPlayerView = view.findViewById(R.id.video_player_view);
        loadingProgress = view.findViewById(R.id.video_progress_loading);
        playerMask = view.findViewById(R.id.video_player_mask);
        videoPlayerView.setIsSmallScreen(false);

        // Drives the UI from player events; control passes here after playVideo sets the video
        // path.
        videoPlayerView.setMediaPlayerListener(new MediaPlayerListener() {
            // Seeks to the position passed as "progress" before the first start; 0 or less, or a
            // replay, plays from the start. The fullscreen flag is set only once the player is
            // prepared.
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "执行了onPrepared");
                if (currentProgress > 0) {
                    LogUtils.log(TAG_DETAIL, "-onPrepared- currentProgress:" + currentProgress);
                    videoPlayerView.seekTo(currentProgress);
                    currentProgress = 0;
                }
                videoPlayerView.start();
                playerMask.setVisibility(View.GONE);
                FullScreenVideoDetailActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "执行了onCompletion");
                // Returns to the replay state: play icon and cover shown, portrait requested,
                // container translation reset and progress polling stopped.
                playIcon.setVisibility(View.VISIBLE);
                playerMask.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                FullScreenVideoDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewTranslator.of(floatVideoContainer).translateY(0);
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "执行了onError");
                FullScreenVideoDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                loadingProgress.setVisibility(View.GONE);
                handler.removeCallbacks(progressUpdater);
                playIcon.setVisibility(View.VISIBLE);
                playerMask.setVisibility(View.VISIBLE);
                // True is the MediaPlayer convention for an error that has been handled.
                return true;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "执行了onInfo");
                // On the first rendered frame, polling starts and a fresh controller is built and
                // shown; buffering start and end only toggle the spinner.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    handler.post(progressUpdater);
                    loadingProgress.setVisibility(View.GONE);
                    createVideoController();
                    videoController.show();
                    videoController.setTitle(videoInfo.getTitle());

                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingProgress.setVisibility(View.VISIBLE);

                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingProgress.setVisibility(View.GONE);
                }
                return false;
            }
        });
        playIcon.setOnClickListener(this);
        qqShareIcon.setOnClickListener(this);
        wxShareIcon.setOnClickListener(this);
        friendsShareIcon.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        playerMask.setVisibility(View.VISIBLE);

        // Initial favourite look: red text and the pressed icon when already a favourite, white
        // otherwise.
        favoriteIcon.setImageResource(isFavorite ? R.mipmap.icon_video_collect_pressed : R.mipmap.icon_video_collect_white);
        favoriteCountView.setTextColor(isFavorite ? 0xfff44336 : Color.WHITE);
        if (isFavorite) {
            favoriteCountView.setText("1");
        } else {
            favoriteCountView.setText("0");
        }
        floatVideoContainer.setVisibility(View.VISIBLE);
        // Starts the load chain; the presenter reports back through showVideoDetailSuccess or
        // showError.
        binder.loadVideoDetail(videoId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only between onResume and onPause; onPause also pauses playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPlayerView.pause();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_favorite) {
            // Favouriting needs videoInfo, which showVideoDetailSuccess builds and clearVideoInfo nulls
            // after play failures.
            if (null != videoInfo) {
                if (isFavorite) {
                    // The UI and the event change only when the delete reports at least one row;
                    // otherwise the icon stays as it was.
                    long deleted = DatabaseManager.getInstance().removeFavorite(videoId);
                    if (deleted > 0) {
                        isFavorite = false;
                        favoriteIcon.setImageResource(R.mipmap.icon_video_collect_white);
                        favoriteCountView.setTextColor(isFavorite ? 0xfff44336 : Color.WHITE);
                        favoriteCountView.setText(isFavorite ? "1" : "0");
                        EventBus.getDefault().post(new FavoriteEvent(videoInfo, false, 2));
                    }
                } else {
                    // The row stores videoInfo as JSON, holding only the fields copied in
                    // showVideoDetailSuccess.
                    long inserted = DatabaseManager.getInstance().addFavorite(videoId, JSON.toJSONString(videoInfo));
                    if (inserted > 0) {
                        isFavorite = true;
                        favoriteIcon.setImageResource(R.mipmap.icon_video_collect_pressed);
                        // Sets the "NEWFAVOR" preference to "YES" on each successful insert.
                        SharedPrefs.getInstance().putString("NEWFAVOR", "YES");
                        favoriteCountView.setTextColor(isFavorite ? 0xfff44336 : Color.WHITE);
                        favoriteCountView.setText(isFavorite ? "1" : "0");
                        EventBus.getDefault().post(new FavoriteEvent(videoInfo, true, 2));
                    }
                }
            }

        } else if (id == R.id.iv_qq_share) {
            // Only the QQ path shows a toast when the detail is missing; the WeChat paths do
            // nothing.
            if (videoDetail == null) {
                Toast.makeText(this, "mVideoDetail为空", Toast.LENGTH_SHORT).show();
            } else {
                // Sharing happens only when the target app is installed; otherwise the tap is
                // silently ignored.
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
            if (null != videoInfo) {
                // Re-requests the play URL and passes the icon along so playVideo can hide it once
                // playback starts.
                binder.loadPlayUrl(videoInfo, v);
            }
        }
    }

    private void share(String shareType) {
        // Both SDKs are initialised on every share; results arrive in onComplete, onError or
        // onCancel because this activity is the listener.
        MobSDK.init(getApplicationContext());
        ShareSDK.initSDK(this);
        ShareHelper.share(shareType, videoDetail.getShareTitle(),
                videoDetail.getShareContent(), videoDetail.getShareImagUrl(), videoDetail.getShareUrl(), this);
    }

    private void createVideoController() {
        Log.d(TAG, "执行了createVideoControllerView");
        // Releases the previous controller so only one is attached to floatVideoContainer at a
        // time.
        if (videoController != null) {
            videoController.release();
            videoController = null;
        }
        videoController = new VideoController.Builder(this, playerControl, null)
                .setTitle(videoInfo.getTitle())
                .setVideoView(videoPlayerView)
                .showProgress(true)
                .canControlBrightness(true)
                .canControlVolume(true)
                .setBackIcon(R.drawable.video_top_back)
                .setPauseIcon(R.drawable.ic_media_pause)
                .setPlayIcon(R.drawable.ic_media_play)
                .setFullScreenIcon(R.drawable.ic_media_fullscreen_stretch)
                .setLockEnabled(false)
                .build(floatVideoContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling so the updater cannot run after destroy; the player can be null when
        // onCreate finished before initViews.
        handler.removeCallbacks(progressUpdater);
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }
    }

    @Override
    public void setBinder(DetailContract.Presenter binder) {
        Log.d(TAG, "执行了setBinder");
        this.binder = binder;
    }


    @Override
    public void showVideoDetailSuccess(VideoDetail videoDetail) {
        Log.d(TAG, "执行了showVideoDetailSuccess");
        // A null detail shows the no-data state and requests no play URL.
        if (videoDetail == null) {
            loadingStateView.setState(LoadingState.NO_DATA, "");
            return;
        }
        loadingStateView.setState(LoadingState.SUCCESS, "");
        loadingStateView.setVisibility(View.GONE);
        this.videoDetail = videoDetail;
        videoTitleView.setText(videoDetail.getTitle());
        // The source label is fixed text, not the detail's source_name.
        videoSourceView.setText("来源：" + "网络");
        Glide.with(this).load(videoDetail.getImage()).placeholder(R.drawable.ic_default_small).centerCrop().crossFade().into(playerMask);
        // Only image, title, id and source name are copied; this object is what favourites and
        // history store.
        videoInfo = new VideoInfo();
        videoInfo.setImage(videoDetail.getImage());
        videoInfo.setTitle(videoDetail.getTitle());
        videoInfo.setId(videoDetail.getId());
        videoInfo.setSource_name(videoDetail.getSource_name());
        if (videoDetail.getRelist() != null && videoDetail.getRelist().size() > 0) {
            for (VideoDetailItem videoDetailItem : videoDetail.getRelist()) {
                videoItems.add(VideoDetailItemAndAd.getVideoInfoAndAdForType(
                        0, videoDetailItem));
            }
            // Ads are spliced in only if onAdsLoaded has already run, since that callback just
            // stores the list.
            insertAdViews();
        }

        // Playback starts automatically, with the play icon as the view to hide.
        binder.loadPlayUrl(videoInfo, playIcon);
    }

    /**
     * Returns true whenever ads exist, even when the list was too short to take any.
     */
    private boolean insertAdViews() {
        if (adViews != null && adViews.size() > 0) {
            synchronized (videoItems) {
                for (int i = 0; i < adViews.size(); i++) {
                    final VideoDetailItemAndAd videoDetailItemAndAd = buildAdItem(adViews.get(i));
                    if (i == 0) {
                        // The first ad goes at index 2. This needs at least two items already in
                        // the list; a shorter list takes no ads.
                        if (2 > videoItems.size()) {
                            return true;
                        }
                        videoItems.add(2, videoDetailItemAndAd);
                    } else {
                        // Equals 5i + 2 in the list as it grows. With 10 videos: the first ad goes
                        // at 2 (size 11), i=1 at 7 (size 12), i=2 computes 12, not below 12, so it
                        // stops. Ads end up four rows apart and never at the end.
                        int position = 3 + i * 4 + (i - 1);
                        if (position >= videoItems.size()) {
                            break;
                        }
                        videoItems.add(position, videoDetailItemAndAd);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private VideoDetailItemAndAd buildAdItem(NativeExpressADView adView) {
        final VideoDetailItemAndAd videoInfoAndAd = new VideoDetailItemAndAd();
        videoInfoAndAd.setAdView(adView);
        // Type 1 marks an ad row; video rows are built with 0 in showVideoDetailSuccess.
        videoInfoAndAd.setVideo_type(1);
        return videoInfoAndAd;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Before the views or a controller exist, only the default handling runs.
        if (floatVideoContainer == null || videoController == null) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        ViewGroup.LayoutParams params = floatVideoContainer.getLayoutParams();
        // The controller is hidden on every rotation; a touch on the video shows it again.
        videoController.hide();
        // Portrait restores the title bar and the dimen video_height height and drops fullscreen;
        // landscape hides the bar and sizes the container to the full screen.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBar.setVisibility(View.VISIBLE);
            params.height = (int) getResources().getDimension(R.dimen.video_height);
            params.width = ScreenUtils.getScreenX();
            ViewTranslator.of(floatVideoContainer).translateY(0);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            titleBar.setVisibility(View.GONE);
            params.height = ScreenUtils.getScreenY();
            params.width = ScreenUtils.getScreenX();
            ViewTranslator.of(floatVideoContainer).translateY(0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        floatVideoContainer.setLayoutParams(params);
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void showError(ApiException e) {
        // Network errors show the net-error state; other errors show the server-error state with
        // the exception's message.
        if (ApiExceptionUtils.isNetworkError(e)) {
            loadingStateView.setState(LoadingState.NET_ERROR, "");
        } else {
            loadingStateView.setState(LoadingState.SERVER_ERROR, e.message);
        }
    }

    @Override
    public void showPlayUrlSuccess(VideoInfo videoInfo, String url, View v) {
        Log.d(TAG, "执行了showPlayUrlSuccess");
        String key = KeyManager.getPublic();
        // With no key stored, the presenter fetches one and the flow resumes in
        // showPublicKeySuccess or showPublicKeyFailed.
        if (TextUtils.isEmpty(key)) {
            binder.loadPublicKey(videoInfo, url, v);
        } else {
            String realUrl = CryptoUtils.decrypt(KeyManager.getPublic(), url);
            // An empty decryption result nulls videoInfo; only a new detail load assigns it again.
            if (TextUtils.isEmpty(realUrl)) {
                clearVideoInfo();
                return;
            }
            playVideo(videoInfo, v, realUrl);
        }
    }

    @Override
    public void showPlayUrlFailed(VideoInfo videoInfo, View v) {
        // Ignores failures once videoInfo is cleared and, by the id check, failures for any video
        // other than the current one.
        if (this.videoInfo == null) {
            return;
        }
        if (this.videoInfo.getId() == videoInfo.getId()) {
            clearVideoInfo();
        }
    }

    /**
     * Decrypts with the key read from KeyManager, not with publicKey, so that key must already be
     * stored there when this runs.
     */
    @Override
    public void showPublicKeySuccess(VideoInfo videoInfo, String publicKey, String encryptedUrl, View v) {
        String realUrl = CryptoUtils.decrypt(KeyManager.getPublic(), encryptedUrl);
        if (TextUtils.isEmpty(realUrl)) {
            clearVideoInfo();
            return;
        }
        playVideo(videoInfo, v, realUrl);
    }

    @Override
    public void showPublicKeyFailed(VideoInfo videoInfo, String encryptedUrl, View v) {
        // Any key failure nulls videoInfo, leaving the play and favourite icons inert.
        clearVideoInfo();
    }

    private void playVideo(final VideoInfo videoInfo, final View v, String realPlayUrl) {
        Log.d(TAG, "执行了playVideo");
        // History and the "NEWHISTORY" flag are written before the videoInfo check, so they are
        // recorded even when playback is skipped.
        DatabaseManager.getInstance().addHistory(videoInfo.getId(), JSON.toJSONString(videoInfo));
        Log.d(TAG, "NEWHISTORY");
        SharedPrefs.getInstance().putString("NEWHISTORY", "YES");
        if (this.videoInfo == null) {
            LogUtils.log(TAG_DETAIL, "---playVideo---delay play but mCurrentPlayVideoInfo is Released");
            return;
        }
        synchronized (this.videoInfo) {
            // Hides the view that started playback, normally the play icon.
            v.setVisibility(View.INVISIBLE);
            if (videoController != null) {
                // The old controller is released before the new source loads; a new one is built
                // on rendering start.
                videoController.release();
            }
            playerMask.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            videoPlayerView.setVisibility(View.VISIBLE);
            // From here the player listener set in initViews takes over.
            videoPlayerView.setVideoPath(realPlayUrl);
        }
    }

    /**
     * Reposts itself every 1000 ms while the duration is non-zero and stops once either
     * playerControl or the controller is null.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "执行了Runnable");
            if (playerControl == null || videoController == null) {
                return;
            }
            if (videoController.isShowing()) {
            }
            int position = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();
            // keeps polling only while the duration is known
            if (duration != 0) {
                // Per-mille scale: position 30000 of 120000 gives 250; a 40% buffer gives percent
                // 400 on the same scale.
                long pos = 1000L * position / duration;
                int percent = 10 * playerControl.getBufferPercentage();
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Adapter the controller uses to drive videoPlayerView. Lock is disabled, and isComplete is
     * always false.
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
            // Judged by the requested orientation, not the current configuration, so landscape
            // reached by rotation without a landscape request counts as not fullscreen.
            return (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                    getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        @Override
        public void toggleFullScreen() {
            if (isFullScreen()) {
                FullScreenVideoDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Below Gingerbread (API 9) only fixed landscape exists; later versions request
                // sensor landscape so both landscape sides work.
                FullScreenVideoDetailActivity.this.setRequestedOrientation(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

        }

        @Override
        public void exitFullScreen() {
            if (isFullScreen()) {
                FullScreenVideoDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // In a landscape request, back first returns to portrait; a second back leaves the
        // activity.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            FullScreenVideoDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAdsLoaded(List<NativeExpressADView> dataList) {
        // Only stores the list; insertAdViews uses it on the next detail load.
        adViews = dataList;
    }

    @Override
    public void onAdClosed(NativeExpressADView adView) {

    }

    /**
     * Nulls the shared videoInfo; showPlayUrlSuccess, showPlayUrlFailed and both key callbacks
     * call this on failure.
     */
    private void clearVideoInfo() {
        videoInfo = null;
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
        // Share outcomes are only reported as toasts.
        ToastUtils.show("分享成功");
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        ToastUtils.show("分享失败");
    }

    @Override
    public void onCancel(Platform plat, int action) {
        ToastUtils.show("分享取消");
    }

}
