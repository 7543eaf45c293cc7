/*
 * Shows one video's detail screen. It reads a video id and an optional start position from the
 * launching Intent, asks the presenter for the detail, fills in the title, cover and favorite
 * state, and then asks for a play URL. Play URLs arrive encrypted and are decrypted with a public
 * key from KeyManager; when no key is held, the key is first fetched through the presenter. Player
 * callbacks drive the cover mask, the loading spinner, a rebuilt VideoController and a
 * once-per-second progress Runnable on a main-thread Handler. currentVideoInfo is the shared
 * state: it is set when the detail arrives, cleared when URL or key handling fails, and checked by
 * the favorite, play and playback steps.
 */
package com.calnelio.video.module.detail.activity;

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
import com.calnelio.base.util.CryptoUtils;
import com.calnelio.base.util.LogUtils;
import com.calnelio.base.util.ScreenUtils;
import com.calnelio.base.util.ToastUtils;
import com.calnelio.base.common.LoadingState;
import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.base.common.videoplayer.util.ViewTranslator;
import com.calnelio.base.common.videoplayer.controller.VideoController;
import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;
import com.calnelio.base.ui.activity.BaseActivity;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.common.ad.AdLoader;
import com.calnelio.business.common.share.ShareHelper;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.business.core.http.exception.ApiExceptionUtils;
import com.calnelio.video.util.SharedPrefs;
import com.calnelio.video.mvp.ViewInjector;
import com.calnelio.video.mvp.contract.DetailContract;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;
import com.calnelio.video.model.VideoDetail;
import com.calnelio.video.model.VideoDetailItem;
import com.calnelio.video.model.VideoDetailItemAndAd;
import com.calnelio.video.model.VideoInfo;
import com.mob.MobSDK;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Serves as the presenter's view (the show* callbacks), the click handler for the play, favorite
 * and share buttons, the share result listener and the ad loader listener.
 */
public class FullScreenVideoDetailActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, AdLoader.AdListener,DetailContract.DetailView {
    /**
     * Spinner shown while the player loads or buffers; it is hidden once rendering starts,
     * buffering ends, or playback completes or fails.
     */
    private View loadingProgress;
    /**
     * Holds both the player and the controller; it is resized on rotation, and its Y translation
     * is reset to 0 on completion and on rotation.
     */
    private RelativeLayout floatVideoContainer;
    /**
     * Cover image over the player: visible before playback and after completion or error, hidden
     * in onPrepared.
     */
    private ImageView playerMask;

    /**
     * Replaced with a new instance on each rendering start; the previous one is released first.
     */
    private VideoController controllerView;
    private TitleBar titleBar;
    /**
     * Position taken from the "progress" extra and passed to seekTo in the first onPrepared. A value
     * of 0 or less means playback starts from the beginning, as a replay does.
     */
    private int savedProgress;
    private VideoPlayerView videoPlayerView;
    private TextView videoTitleView;
    private TextView videoSourceView;
    private TextView favoriteCountView;
    private ImageView favoriteButton;
    private ImageView qqShareButton;
    private ImageView wxShareButton;
    private ImageView friendsShareButton;
    /**
     * Set only by a non-null showVideoDetailSuccess reply; share clicks need it because share
     * reads its share title, content, image and URL.
     */
    private VideoDetail videoDetail;
    private ImageView playButton;
    /**
     * Must be set through setBinder before initViews runs, because initViews calls loadVideoDetail
     * on it.
     */
    private DetailContract.Presenter binder;
    /**
     * Comes from the "video_id" extra; a missing extra gives -1, and any value of 0 or less ends
     * the activity.
     */
    private int videoId;
    /**
     * Read from DatabaseManager at start; flipped only when an add or remove call returns a
     * positive result.
     */
    private boolean isFavorite;
    private SwipeBackLayout swipeBackLayout;
    private FunLoadingStateView loadingStateView;

    private AdLoader adLoader;
    /**
     * Stays null until onAdsLoaded runs. Ads that arrive after showVideoDetailSuccess has built the list
     * are not inserted.
     */
    private List<NativeExpressADView> adViews;	    // 广点通


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.activity_full_screen_video_detail, null);
        setContentView(contentView);

        // A left-edge swipe closes the activity; the edge zone is half the screen width, e.g. 540
        // px on a screen 1080 px wide.
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEnableGesture(true);
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        int maxEdge = ScreenUtils.getScreenX();
        swipeBackLayout.setEdgeSize(maxEdge / 2);
        //检测是否有videoId
        Intent intent = getIntent();
        // A null Intent or an id of 0 or less finishes the activity before any view is wired or
        // any request is sent.
        if (intent == null) {
            finish();
        } else {
            videoId = intent.getIntExtra("video_id", -1);
            Log.d("VideoDetail", "videoId================"+videoId);
            isFavorite = DatabaseManager.getInstance().isFavorite(videoId);
            savedProgress = intent.getIntExtra("progress", 0);
            if (videoId <= 0) {
                finish();
            } else {
                //初始化广告
                String gdtPlayId = KeyManager.getGDTPlayId();
                // Ads are requested only when KeyManager holds a GDT placement id; the results
                // arrive through onAdsLoaded.
                if (!TextUtils.isEmpty(gdtPlayId)) {
                    adLoader = new AdLoader(this, gdtPlayId, this);
                    adLoader.loadAd();
                }

                //初始化View
                initViews(contentView);
            }
        }
    }

    /**
     * Binds the layout's views, installs the player listener and click handlers, shows the cover,
     * and sets the favorite icon and count from isFavorite. The detail request is sent last
     * because its reply writes to these views.
     */
    private void initViews(View contentView) {
        new ViewInjector(this).bind(contentView);

        titleBar = findViewById(R.id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingStateView = findViewById(R.id.loading_state_view);

        videoTitleView = findViewById(R.id.tv_video_title);
        videoSourceView = findViewById(R.id.tv_video_source);
        favoriteCountView = findViewById(R.id.tv_favorite_count);
        favoriteButton = findViewById(R.id.iv_favorite);
        friendsShareButton = findViewById(R.id.iv_friends_share);
        wxShareButton = findViewById(R.id.iv_wx_share);
        qqShareButton = findViewById(R.id.iv_qq_share);
        playButton = findViewById(R.id.iv_play);
        floatVideoContainer = contentView.findViewById(R.id.layout_float_video_container);
        videoPlayerView = contentView.findViewById(R.id.video_player_view);
        loadingProgress = contentView.findViewById(R.id.video_progress_loading);
        playerMask = contentView.findViewById(R.id.video_player_mask);

        videoPlayerView.setIsSmallScreen(false);
        videoPlayerView.setMediaPlayerListener(new MediaPlayerListener() {
            // The saved position is applied once and then zeroed, so any later prepare, such as a
            // replay from the play button, starts from 0; e.g. progress 15000 seeks to 15000 on
            // the first prepare only.
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("VideoDetailActivity", "执行了onPrepared");
                if (savedProgress > 0) {
                    LogUtils.log("VideoDetail", "-onPrepared- currentProgress:" + savedProgress);
                    videoPlayerView.seekTo(savedProgress);
                    savedProgress = 0;
                }
                videoPlayerView.start();
                playerMask.setVisibility(View.GONE);
                // Hides the status bar once playback starts; rotating back to portrait clears the
                // flag again in onConfigurationChanged.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Returns the screen to its idle state: play button and cover shown, portrait
            // requested, container translation reset and the progress loop stopped.
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("VideoDetailActivity", "执行了onCompletion");
                playButton.setVisibility(View.VISIBLE);
                playerMask.setVisibility(View.VISIBLE);

                loadingProgress.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewTranslator.of(floatVideoContainer).translateY(0.0F);
                handler.removeCallbacks(progressUpdater);

            }

            // Performs the same reset as completion, except for the translation.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("VideoDetailActivity", "执行了onError");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                loadingProgress.setVisibility(View.GONE);
                handler.removeCallbacks(progressUpdater);
                playButton.setVisibility(View.VISIBLE);
                playerMask.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.d("VideoDetailActivity", "执行了onInfo");
                // The controller is built and the progress loop begins when rendering starts; this
                // step reads currentVideoInfo's title, so that field must still be set.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {    //视频开始渲染
                    handler.post(progressUpdater);
                    loadingProgress.setVisibility(View.GONE);
                    createVideoController();
                    controllerView.show();
                    controllerView.setTitle(currentVideoInfo.getTitle());

                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { //视频缓冲
                    loadingProgress.setVisibility(View.VISIBLE);

                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {   //缓冲结束
                    loadingProgress.setVisibility(View.GONE);
                }
                return false;
            }
        });

        playButton.setOnClickListener(this);
        qqShareButton.setOnClickListener(this);
        wxShareButton.setOnClickListener(this);
        friendsShareButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);

        playerMask.setVisibility(View.VISIBLE);
        // A red tint (0xfff44336) marks a favorite and white marks the rest; the count shows 1 or
        // 0 from the local flag only.
        favoriteButton.setImageResource(isFavorite ? R.mipmap.icon_video_collect_pressed : R.mipmap.icon_video_collect_white);
        favoriteCountView.setTextColor(isFavorite ? 0xfff44336 : Color.WHITE);

        if (isFavorite) {
            favoriteCountView.setText("1");
        }else{
            favoriteCountView.setText("0");
        }

        floatVideoContainer.setVisibility(View.VISIBLE);

        // The presenter answers through showVideoDetailSuccess or showError.
        binder.loadVideoDetail(videoId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Keep-screen-on lasts only while the activity is in the foreground; onPause clears it and
        // pauses the player.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPlayerView.pause();
    }


    /**
     * Dispatches by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_favorite) {
            // Favorite toggling needs currentVideoInfo, so it does nothing before the detail
            // arrives or after a failed URL or key step has cleared it.
            if (currentVideoInfo != null) {
                if (isFavorite) {
                    // The flag, icon, count and event change only when the database reports a
                    // positive result, so a failed write leaves the screen as it was.
                    if (DatabaseManager.getInstance().removeFavorite(videoId) > 0L) {
                        isFavorite = false;
                        favoriteButton.setImageResource(R.mipmap.icon_video_collect_white);
                        favoriteCountView.setTextColor(isFavorite ? 0xfff44336 : Color.WHITE);
                        favoriteCountView.setText(isFavorite ? "1" : "0");
                        EventBus.getDefault().post(new FavoriteEvent(currentVideoInfo, false, 2));
                    }
                } else {
                    // The stored record is the JSON of currentVideoInfo; the NEWFAVOR preference
                    // marks that a favorite was added.
                    if (DatabaseManager.getInstance().addFavorite(videoId, JSON.toJSONString(currentVideoInfo)) > 0L) {
                        isFavorite = true;
                        favoriteButton.setImageResource(R.mipmap.icon_video_collect_pressed);
                        SharedPrefs.getInstance().putString("NEWFAVOR", "YES");
                        favoriteCountView.setTextColor(isFavorite ? 0xfff44336 : Color.WHITE);
                        favoriteCountView.setText(isFavorite ? "1" : "0");
                        EventBus.getDefault().post(new FavoriteEvent(currentVideoInfo, true, 2));
                    }
                }
            }
        } else if (id == R.id.iv_qq_share) {
            // The QQ branch shows a toast when the detail is missing, while the two WeChat
            // branches below skip silently; each share runs only when the matching app is
            // installed.
            if (videoDetail == null) {
                Toast.makeText(this, "mVideoDetail为空", Toast.LENGTH_SHORT).show();
            } else if (ShareHelper.isQQInstalled()) {
                share(QQ.NAME);
            }
        } else if (id == R.id.iv_wx_share) {
            if (videoDetail != null && ShareHelper.isWeChatInstalled()) {
                share(Wechat.NAME);
            }
        } else if (id == R.id.iv_friends_share) {
            if (videoDetail != null && ShareHelper.isWeChatInstalled()) {
                share(WechatMoments.NAME);
            }
        } else if (id == R.id.iv_play) {
            // The presenter replies through showPlayUrlSuccess, showPublicKeySuccess or showPlayUrlFailed.
            if (currentVideoInfo != null) {
                //播放视频
                binder.loadPlayUrl(currentVideoInfo, v);
            }
        }
    }

    /**
     * Initialises MobSDK and ShareSDK on every share, then hands the detail's share fields to
     * ShareHelper; the activity receives the outcome through onComplete, onError or onCancel.
     */
    private void share(String plat) {
        MobSDK.init(getApplicationContext());
        ShareSDK.initSDK(this);
        ShareHelper.share(plat,videoDetail.getShareTitle(),videoDetail.getShareContent(),
                videoDetail.getShareImagUrl(),videoDetail.getShareUrl(),this);
    }

    /**
     * Releases any previous controller, then builds one bound to playerControl and videoPlayerView
     * inside floatVideoContainer, with progress, brightness and volume control on and locking off.
     */
    private void createVideoController(){
        Log.d("VideoDetailActivity", "执行了createVideoControllerView");
        if (controllerView != null) {
            controllerView.release();
            controllerView = null;
        }

        controllerView = new VideoController.Builder(FullScreenVideoDetailActivity.this, playerControl, null)
                .setTitle(currentVideoInfo.getTitle())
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

    /**
     * Main-thread loop started at rendering start. It stops when playerControl or controllerView
     * is null, and it reschedules itself every 1000 ms only while the duration is non-zero.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            Log.d("VideoDetailActivity", "执行了Runnable");
            if (playerControl == null || controllerView == null) {
                return;
            }
            if (controllerView.isShowing()) {
            }
            int position = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();
            if (duration != 0) {
                // Gives the position in thousandths of the duration, e.g. 30000 of 120000 gives
                // 250; the buffer percent is scaled by 10 to the same range, so 50 becomes 500.
                long pos = 1000L * position / duration;
                int percent = playerControl.getBufferPercentage() * 10;
                handler.postDelayed(this, 1 * 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks first keeps a pending run from touching the player after it is
        // released.
        handler.removeCallbacks(progressUpdater);
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }
    }



    /**
     * Stores the presenter that answers loadVideoDetail, loadPlayUrl and loadPublicKey.
     */
    @Override
    public void setBinder(DetailContract.Presenter presenter) {
        Log.d("VideoDetailActivity", "执行了setBinder");
        this.binder = presenter;
    }

    /**
     * A null reply shows the no-data state. Otherwise it fills the views, builds currentVideoInfo
     * from the detail's image, title, id and source name, and requests the play URL with
     * playButton as the view to hide, so playback begins without a tap.
     */
    @Override
    public void showVideoDetailSuccess(VideoDetail detailResp) {
        Log.d("VideoDetailActivity", "执行了showVideoDetailSuccess");
        if (detailResp == null) {
            loadingStateView.setState(LoadingState.NO_DATA, "");

        } else {
            loadingStateView.setState(LoadingState.SUCCESS, "");
            loadingStateView.setVisibility(View.GONE);
            videoDetail = detailResp;
            videoTitleView.setText(detailResp.getTitle());
            // The source label is fixed text and is not taken from the detail.
            videoSourceView.setText("来源：" + "网络");

            Glide.with(this).load(detailResp.getImage())
                    .placeholder(R.drawable.ic_default_small)
                    .centerCrop()
                    .crossFade()
                    .into(playerMask);

            currentVideoInfo = new VideoInfo();
            currentVideoInfo.setImage(detailResp.getImage());
            currentVideoInfo.setTitle(detailResp.getTitle());
            currentVideoInfo.setId(detailResp.getId());
            currentVideoInfo.setSource_name(detailResp.getSource_name());

            // Related videos are wrapped as type 0 items and appended; ads are merged in only when
            // this list has entries.
            if (detailResp.getRelist() != null && detailResp.getRelist().size() > 0) {
                for (VideoDetailItem videoDetailItem: detailResp.getRelist()) {
                    detailItems.add(VideoDetailItemAndAd.getVideoInfoAndAdForType(0,videoDetailItem));
                }
                insertAdItems();
            }

            binder.loadPlayUrl(currentVideoInfo, playButton);
        }
    }

    /**
     * Appended to on every successful showVideoDetailSuccess call and never cleared here.
     */
    private ArrayList<VideoDetailItemAndAd> detailItems = new ArrayList<>();


    /**
     * 将已加载的广告插入到相关视频列表中
     */
    private boolean insertAdItems() {
        // Returns false when no ads are loaded and true otherwise, even when the list was too
        // short for some ads; the inserts happen while holding the detailItems lock.
        if (adViews != null && adViews.size() > 0) {
            synchronized (detailItems) {
                for (int i = 0; i < adViews.size(); i++) {
                    VideoDetailItemAndAd itemModel = wrapAdView(adViews.get(i));

                    // 第一个广告插在位置2，之后每隔五项插入一个（7、12……）
                    if(i==0){
                        // The first ad needs at least two items before it; with fewer, no ad is
                        // inserted.
                        if (2 > detailItems.size()) {
                            return true;
                        }
                        detailItems.add(2, itemModel);
                    }else{
                        // Simplifies to 5*i + 2, giving 7 for i=1 and 12 for i=2; each earlier
                        // insert shifts the list by one, so four related videos sit between ads.
                        int index = i * 4 +3 +i -1;
                        // Stops at the first ad whose slot lies at or beyond the end, since later
                        // ads would need even larger slots.
                        if(index >= detailItems.size()){
                            return true;
                        }
                        detailItems.add(index, itemModel);
                    }
                }

                return true;
            }

        }
        return false;
    }



    /**
     * Wraps an ad view as a list item of video type 1, as opposed to type 0 for related videos.
     */
    private VideoDetailItemAndAd wrapAdView(NativeExpressADView adView) {
        VideoDetailItemAndAd item = new VideoDetailItemAndAd();
        item.setAdView(adView);
        item.setVideo_type(1);
        return item;
    }

    /**
     * Resizes the player container only once a controller exists; before the first rendering
     * start, only the superclass handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (floatVideoContainer != null && controllerView != null) {
            ViewGroup.LayoutParams params = floatVideoContainer.getLayoutParams();
            controllerView.hide();
            // Portrait brings back the title bar, takes the height from the video_height
            // dimension, uses full width and clears the fullscreen flag. Landscape hides the title
            // bar, sizes the container to the whole screen and sets the flag.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                titleBar.setVisibility(View.VISIBLE);
                params.height = (int) getResources().getDimension(R.dimen.video_height);
                params.width = ScreenUtils.getScreenX();
                ViewTranslator.of(floatVideoContainer).translateY(0.0F);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                titleBar.setVisibility(View.GONE);
                params.height = ScreenUtils.getScreenY();
                params.width = ScreenUtils.getScreenX();

                ViewTranslator.of(floatVideoContainer).translateY(0.0F);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            floatVideoContainer.setLayoutParams(params);
            super.onConfigurationChanged(newConfig);

        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Network failures show the network-error state; other failures show the server-error state
     * with the exception's message.
     */
    @Override
    public void showError(ApiException ex) {
        if (ApiExceptionUtils.isNetworkError(ex)) {
            loadingStateView.setState(LoadingState.NET_ERROR, "");
        } else {
            loadingStateView.setState(LoadingState.SERVER_ERROR, ex.message);
        }
    }


    /**
     * Bound to the main looper, so progressUpdater runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, and also used as the lock in playVideo; null means no video is ready, which
     * disables favorite and play clicks.
     */
    private volatile VideoInfo currentVideoInfo = null;


    /**
     * Without a stored public key, it asks the presenter for one and continues in
     * showPublicKeySuccess. With a key, it decrypts url, clearing currentVideoInfo on an empty
     * result and playing otherwise.
     */
    @Override
    public void showPlayUrlSuccess(VideoInfo info, String url, View view) {
        Log.d("VideoDetailActivity", "执行了showPlayUrlSuccess");
        //判断是否需要请求key

        final String key = KeyManager.getPublic();
        if (TextUtils.isEmpty(key)) {
            binder.loadPublicKey(info, url, view);
        } else {
            String playUrl = CryptoUtils.decrypt(KeyManager.getPublic(), url);
            if (TextUtils.isEmpty(playUrl)) {
                clearCurrentVideo();

            } else {

                playVideo(info, view, playUrl);
            }
        }
    }

    @Override
    public void showPlayUrlFailed(VideoInfo info, View view) {
        // Clears only when the failed request is for the video now shown, so a reply for a
        // different id leaves the state alone.
        if (currentVideoInfo != null && currentVideoInfo.getId() == info.getId()) {
            clearCurrentVideo();
        }
    }

    @Override
    public void showPublicKeySuccess(VideoInfo info, String key, String url, View view) {

        // Decrypts url with the key KeyManager returns; an empty result clears currentVideoInfo,
        // which disables further play and favorite clicks.
        String playUrl = CryptoUtils.decrypt(KeyManager.getPublic(), url);
        if (TextUtils.isEmpty(playUrl)) {
            clearCurrentVideo();

        } else {
            //直接播放
            playVideo(info, view, playUrl);
        }
    }

    @Override
    public void showPublicKeyFailed(VideoInfo info, String encryptedUrl, View view) {
        // A key failure clears currentVideoInfo, so the play and favorite buttons stop responding
        // until a new detail arrives.
        clearCurrentVideo();

    }

    /**
     * Records the video in history and sets the NEWHISTORY preference before checking
     * currentVideoInfo, so history is written even when playback is skipped because that field was
     * cleared.
     */
    private void playVideo(VideoInfo info, View view, String url) {
        Log.d("VideoDetailActivity", "执行了playVideo");
        //记录历史
        DatabaseManager.getInstance().addHistory(info.getId(), JSON.toJSONString(info));
        Log.d("VideoDetailActivity", "NEWHISTORY");
        SharedPrefs.getInstance().putString("NEWHISTORY", "YES");

        //开始播放
        if (currentVideoInfo == null) {
            LogUtils.log("VideoDetail", "---playVideo---delay play but mCurrentPlayVideoInfo is Released");
        } else {
            synchronized (currentVideoInfo) {

                // Hides the view that started the request and shows the cover and spinner until
                // onPrepared and rendering start replace them.
                view.setVisibility(View.INVISIBLE);

                if (controllerView != null) {
                    controllerView.release();
                }

                playerMask.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
                videoPlayerView.setVisibility(View.VISIBLE);
                // Playback itself starts in onPrepared, not here.
                videoPlayerView.setVideoPath(url);
            }
        }
    }

    @Override
    public void onAdsLoaded(List<NativeExpressADView> data) {
        // Only stores the list; insertAdItems reads it when the detail arrives.
        adViews = data;
    }

    @Override
    public void onAdClosed(NativeExpressADView adView) {

    }

    private void clearCurrentVideo() {
        currentVideoInfo = null;
    }


    /**
     * Thin adapter from the controller to videoPlayerView. isComplete always reports false, and
     * createVideoController sets setLockEnabled(false).
     */
    private VideoController.PlayerControl playerControl = new VideoController.PlayerControl() {
        @Override
        public void start() {
            Log.d("VideoDetailActivity", "执行了mVideoPlayerView.start()");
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
            // Judged from the requested orientation, not the current configuration; both landscape
            // variants count as fullscreen.
            return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        @Override
        public void toggleFullScreen() {

            if (isFullScreen()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Sensor landscape, which allows either landscape side, is chosen on Gingerbread
                // and later.
                setRequestedOrientation(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            }
        }

        @Override
        public void exitFullScreen() {
            if(isFullScreen()){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first leaves landscape by requesting portrait; only a press in another orientation
        // closes the activity.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            super.onBackPressed();
        }

    }

    /**
     * Each share outcome reported by ShareSDK is shown as a toast: success, failure or cancel.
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
