/*
 * Lists the favorite videos kept in the local database and plays a tapped one in a floating player
 * laid over its row. lazyLoad parses stored JSON into videoList, which the adapter shows, and
 * favorite events later remove or prepend entries. A tap stores currentPlayVideo and asks the
 * binder for an encrypted URL, which is decrypted with the stored public key before playVideoUrl
 * moves floatContainer over the row. Player callbacks, the scroll listener, the progress loop and
 * the delayed start share currentPlayVideo, currentPlayView and the static controller, and
 * clearing currentPlayVideo stops a start that is still pending. Orientation changes switch the
 * float between row size and full screen.
 */
package com.norradex.video.module.home.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.calnelio.base.util.CryptoUtils;
import com.calnelio.base.util.LogUtils;
import com.calnelio.base.util.ScreenUtils;
import com.calnelio.base.common.LoadingState;
import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.base.common.videoplayer.controller.VideoController;
import com.calnelio.base.common.videoplayer.controller.VideoController.PlayerControl;
import com.calnelio.base.common.videoplayer.controller.VideoController.Builder;
import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;
import com.calnelio.base.common.videoplayer.util.ViewTranslator;
import com.calnelio.base.ui.fragment.BaseLazyFragment;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.common.ui.dialog.ShareDialog;
import com.calnelio.business.common.ui.dialog.ShareDialog.ShareData;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.video.presenter.VideoPresenter;
import com.calnelio.video.presenter.contract.video.VideoListView;
import com.calnelio.video.presenter.contract.video.VideoPresenterBinder;
import com.calnelio.video.helper.VideoDetailNavigator;
import com.norradex.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.home.adapter.VideoListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteVideoFragment extends BaseLazyFragment implements View.OnClickListener, VideoListView {

    private VideoListAdapter adapter;
    private FunRecycleView recyclerView;
    /**
     * Handed over through setBinder by the VideoPresenter built in onViewReady; it is used to
     * request play URLs and, when no key is stored, the public key.
     */
    private VideoPresenterBinder binder;
    private TitleBar titleBar;
    private FunLoadingStateView loadingStateView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorite;
    }


    /**
     * Runs on the main thread. A removal drops the first entry whose getId() matches the event's
     * by ==: ids [7, 3, 9] with 3 removed give [7, 9]. An unknown id changes nothing, but the
     * empty state is still shown if the list is empty. An addition puts the video at index 0
     * without searching the list, so an id that is already listed appears twice. toggleFavorite
     * posts such an event to this same fragment, so removals made with the favorite button also
     * pass through here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteEvent event) {
        if (event != null) {
            if (!event.isFavorite) {
                int removeIndex = -1;
                for (int i = 0; i < videoList.size(); i++) {
                    VideoInfo info = videoList.get(i);
                    if (info.getId() == event.videoInfo.getId()) {
                        removeIndex = i;
                        break;
                    }
                }
                if (removeIndex >= 0) {
                    videoList.remove(removeIndex);
                    adapter.notifyDataSetChanged();
                }
                if (videoList.size() <= 0) {
                    loadingStateView.setVisibility(View.VISIBLE);
                    loadingStateView.setState(LoadingState.NO_DATA, "");

                }
            } else {
                videoList.add(0, event.videoInfo);
                adapter.notifyDataSetChanged();
                loadingStateView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so favorite events reach this fragment for its
        // whole life, including while it is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);


        titleBar = rootView.findViewById(R.id.titleBar);
        titleBar.setCenterTitle("收藏");
        titleBar.setCenterTitleColor(R.color.titlebar_center);

        // The presenter instance is not kept here; it reaches the fragment through setBinder.
        new VideoPresenter(this, getActivity()).bind(rootView);
        loadingStateView = rootView.findViewById(R.id.loading_state_view);
        recyclerView = rootView.findViewById(R.id.fun_recycleView);
        floatContainer = rootView.findViewById(R.id.layout_float_video_container);
        videoPlayerView = rootView.findViewById(R.id.video_player_view);
        videoPlayerView.setIsSmallScreen(true);
        loadingProgress = rootView.findViewById(R.id.video_progress_loading);
        progressBar = rootView.findViewById(R.id.video_progress_bar);
        playerMask = rootView.findViewById(R.id.video_player_mask);
        // Lets floatContainer follow the list while it scrolls, and stops playback when the
        // playing row leaves the screen.
        recyclerView.addOnScrollListener(scrollListener);
        // onPrepared starts playback at once but keeps the mask and spinner up; onInfo removes
        // them at the first rendered frame.
        videoPlayerView.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoPlayerView.start();
                floatContainer.setVisibility(View.VISIBLE);
                videoPlayerView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
                playerMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (currentPlayView != null) {
                    currentPlayView.setClickable(true);
                }
                // Completion restores the tapped row, hides the float, forces portrait, resets the
                // float's translation and ends the progress loop, while currentPlayVideo stays
                // set.
                floatContainer.setVisibility(View.INVISIBLE);
                currentPlayView.setVisibility(View.VISIBLE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewTranslator.of(floatContainer).translateY(0);
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The same cleanup as completion, except that the float's translation is kept.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (currentPlayView != null) {
                    currentPlayView.setClickable(true);
                    currentPlayView.setVisibility(View.VISIBLE);
                }
                floatContainer.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(progressRunnable);
                return true;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Only at the first rendered frame do the mask and spinner hide and the progress
                // loop and a fresh controller start. A clip dropped before its first frame (its or
                // a later tap's URL failed) stops instead, as one dropped before its start does.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && currentPlayVideo == null) {
                    stopPlayback();
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    //开始播放了
                    progressBar.setVisibility(View.VISIBLE);
                    // The loop is posted rather than run, so its first pass comes after
                    // createPlayerController below has set sPlayerController and is not skipped.
                    handler.post(progressRunnable);
                    videoPlayerView.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                    playerMask.setVisibility(View.GONE);
                    createPlayerController();
                    sPlayerController.show();
                    sPlayerController.setTitle(currentPlayVideo.getTitle());

                } else {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        loadingProgress.setVisibility(View.VISIBLE);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoListAdapter(this, this, videoList);
        recyclerView.setAdapter(adapter);
        // Loads the favorites right here instead of waiting for the lazy trigger, so the list is
        // filled as soon as the view exists.
        lazyLoad(false);
    }

    @Override
    protected boolean shouldLoad() {
        // Once videoList holds entries, later lazy triggers skip the reload, and changes arrive
        // only through favorite events.
        return videoList.size() <= 0 && super.shouldLoad();
    }

    private LinearLayoutManager layoutManager;

    /**
     * Null means nothing should play. startPlay sets it before the URL request, and stopPlayback
     * and clearCurrentVideo clear it. The delayed start, onInfo, onVideoUnavailable and the
     * detail-page click all compare against it.
     */
    private volatile VideoInfo currentPlayVideo = null;
    private ImageView playerMask;

    /**
     * Needs currentPlayVideo to be non-null for its title; only onInfo calls it, after that check.
     * The old controller is hidden before the static field is replaced, so it does not stay on
     * screen.
     */
    private void createPlayerController() {
        if (sPlayerController != null) {
            sPlayerController.hide();
            sPlayerController = null;
        }
        sPlayerController = new Builder(getActivity(), playerControl, null)
                .setTitle(currentPlayVideo.getTitle())
                .setVideoView(videoPlayerView)
                .setTopBarVisible(true)
                .setBottomBarVisible(true)
                .canControlBrightness(true)
                .setBackIcon(R.drawable.video_top_back)
                .setPauseIcon(R.drawable.ic_media_pause)
                .setPlayIcon(R.drawable.ic_media_play)
                .setFullScreenIcon(R.drawable.ic_media_fullscreen_stretch)
                .build(floatContainer);

    }

    /**
     * 控制当前播放的小视频view
     */
    private View currentPlayView;

    //取消播放
    public void stopPlayback() {
        LogUtils.log("FavoriteVideo", "----stopPlaybackImmediately----");
        // Cleared first, so a delayed start still waiting in playVideoUrl backs out and a later
        // first-frame onInfo stops playback instead of showing the clip.
        currentPlayVideo = null;
        if (currentPlayView != null) {
            currentPlayView.setClickable(true);
        }
        floatContainer.setVisibility(View.INVISIBLE);
        if (currentPlayView != null) {
            currentPlayView.setVisibility(View.VISIBLE);
        }
        loadingProgress.setVisibility(View.GONE);
        videoPlayerView.setVisibility(View.INVISIBLE);
        videoPlayerView.release();
    }


    /**
     * 上次滑动结束后的y值
     */
    private float lastTranslationY;
    /**
     * 滚动的y值
     */
    private float scrollOffset;
    /**
     * 浮动容器
     */
    private RelativeLayout floatContainer;
    /**
     * 播放器view
     */
    private VideoPlayerView videoPlayerView;
    /**
     * 加载进度
     */
    private View loadingProgress;
    /**
     * 播放进度
     */
    private ProgressBar progressBar;

    /**
     * The float is only reshaped once a controller exists, which first happens at a rendered
     * frame. Portrait takes the height from video_height and the screen width, restores
     * lastTranslationY (the last resting offset over the row), clears full screen and re-enables
     * scrolling. Landscape fills the screen, moves the float to the top, sets the full-screen
     * window flag, locks list scrolling and hides the title bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (floatContainer != null && sPlayerController != null) {
            ViewGroup.LayoutParams layoutParams = floatContainer.getLayoutParams();
            sPlayerController.hide();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                //竖屏的时候才恢复高度
                layoutParams.height = (int) getResources().getDimension(R.dimen.video_height);
                layoutParams.width = ScreenUtils.getScreenX();

                ViewTranslator.of(floatContainer).translateY(lastTranslationY);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                recyclerView.setEnableScroll(true);
                titleBar.setVisibility(View.VISIBLE);
            } else {
                titleBar.setVisibility(View.GONE);
                layoutParams.height = ScreenUtils.getScreenY();
                layoutParams.width = ScreenUtils.getScreenX();
                ViewTranslator.of(floatContainer).translateY(0);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                recyclerView.setEnableScroll(false);
            }
            floatContainer.setLayoutParams(layoutParams);
            super.onConfigurationChanged(newConfig);

        } else {
            super.onConfigurationChanged(newConfig);
        }
    }


    /**
     * Only pauses; the player is released in onDestroy, and nothing here resumes playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayerView != null) {
            videoPlayerView.pause();
        }
    }

    /**
     * Dismisses the latest share dialog, ends the progress loop, stops events and releases the
     * player. Nulling the static controller keeps that field from holding on to this fragment's
     * views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        handler.removeCallbacks(progressRunnable);
        EventBus.getDefault().unregister(this);
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }
        sPlayerController = null;
    }


    /*-------------播放-暂停-按钮-start------------------*/
    private static VideoController sPlayerController; //静态单例
    /**
     * Main-thread handler for the progress loop and for the 100 ms delayed start.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bridges the controller's buttons to videoPlayerView; isComplete always answers false.
     */
    private PlayerControl playerControl = new PlayerControl() {
        @Override
        public void start() {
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

        // Full screen is judged from the requested orientation, so it reflects what
        // toggleFullScreen or the player callbacks asked for, not the current configuration.
        @Override
        public boolean isFullScreen() {
            return getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                    getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        @Override
        public void toggleFullScreen() {
            if (isFullScreen()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Below API 9 only fixed landscape is used; from API 9 on, sensor landscape allows
                // either landscape side.
                getActivity().setRequestedOrientation(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        @Override
        public void exitFullScreen() {
            if (isFullScreen()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };

    /**
     * totalDy sums dy since the list last came to rest. At rest, the float's translation becomes
     * lastTranslationY and totalDy restarts, so each drag is measured from where the float
     * stopped. Example: a float resting at -200 and scrolled 150 px gets scrollOffset -150 and
     * translation -350, and at idle lastTranslationY becomes -350.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {


        int totalDy = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //滚动停止
                lastTranslationY = floatContainer.getTranslationY();
                totalDy = 0;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            //竖屏的时候可以滚动,横屏不允许滚动
            //横屏不滚动
            if (playerControl.isFullScreen()) {
                // In full screen the float is not moved, and onConfigurationChanged has also
                // disabled list scrolling.
                return;

            }
            totalDy += dy;
            //控制列表移动的时候，浮动窗口也跟着移动
            scrollOffset = -totalDy;
            updateFloatTranslation(false);

            //当前播放的View滚出可见范围时停止播放
            if (currentPlayVideo != null) {
                // getPosition() is compared with the visible adapter range: position 2 with rows 4
                // to 8 visible stops playback. This also applies while the URL is still being
                // fetched.
                int currentPlayPosition = currentPlayVideo.getPosition();
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                if (currentPlayPosition < first || currentPlayPosition > last) {
                    stopPlayback();
                }
            }
        }
    };
    /**
     * Progress is in tenths of a percent: 30000 ms of 120000 gives 1000 * 30000 / 120000 = 250,
     * and 45 % buffered gives 450. The 1000L keeps the product in a long, since in int arithmetic
     * it would overflow past about 2147483 ms. The bar is hidden while the controller shows. A
     * zero duration or a missing controller ends the loop without rescheduling it.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerControl == null || sPlayerController == null) {
                return;
            }
            if (sPlayerController.isShowing()) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            int pos = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();
            if (duration != 0) {
                long progress = 1000L * pos / duration;
                int bufferPercent = playerControl.getBufferPercentage() * 10;
                progressBar.setProgress((int) progress);
                progressBar.setSecondaryProgress(bufferPercent);
                handler.postDelayed(this, 1000L);
            }
        }
    };
    /**
     * Handed to the adapter at construction; each change below is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<>();
    /*-------------播放-暂停-按钮-end------------------*/


    @Override
    public void onClick(View view) {
        VideoInfo videoInfo = (VideoInfo) view.getTag();
        // Views without a VideoInfo tag are ignored. For rl_bottom, the position is read for the
        // detail page before stopPlayback releases the player, and only when that clip plays.
        if (videoInfo != null) {
            int id = view.getId();
            // A play tap only records the video and requests its URL; playback begins in
            // playVideoUrl once the URL is decrypted.
            if (id == R.id.rl_playContainer) {
                startPlay(videoInfo, view);

            } else if (id == R.id.iv_share) {
                shareVideo(videoInfo, view);

            } else if (id == R.id.iv_favorite) {
                toggleFavorite(videoInfo, view);

            } else if (id == R.id.rl_bottom) {
                //跳转详情页
                VideoDetailNavigator.open(getActivity(), videoInfo.getId(), currentPlayVideo != null && currentPlayVideo.getId() == videoInfo.getId() ? playerControl.getCurrentPosition() : 0);

                //隐藏悬浮窗口
                stopPlayback();

            }
        }
    }

    /**
     * Set before the request, so the URL callbacks and the delayed start can tell whether this
     * video is still wanted; a newer tap replaces it.
     */
    protected void startPlay(VideoInfo videoInfo, View view) {
        currentPlayVideo = videoInfo;
        binder.requestPlayUrl(videoInfo, view);
    }

    private ShareDialog shareDialog;

    /**
     * Each share builds a new dialog, and only the latest one is kept for dismissal in onDestroy.
     */
    protected void shareVideo(VideoInfo videoInfo, View view) {
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setShareData(new ShareData(videoInfo.getShareTitle(), videoInfo.getShareContent(), videoInfo.getShareImagUrl(), videoInfo.getShareUrl()));
        shareDialog.show();

    }

    /**
     * Here the adapter is only notified when removeFavorite returns a count above zero. The entry
     * leaves videoList in onFavoriteChanged when it gets an event with isFavorite false.
     */
    protected void toggleFavorite(VideoInfo videoInfo, View view) {
        long deleted = DatabaseManager.getInstance().removeFavorite(videoInfo.getId());
        if (deleted > 0) {
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new FavoriteEvent(videoInfo, false, 1));
        }
    }

    /**
     * A synchronous reload. It clears videoList, parses each stored JSON string into a VideoInfo
     * in the order the database returns, and picks NO_DATA or SUCCESS from the resulting size. A
     * null or empty result leaves the list empty, and isRefreshing is not used.
     */
    @Override
    protected void lazyLoad(boolean isRefreshing) {

        loadingStateView.setVisibility(View.VISIBLE);
        loadingStateView.setState(LoadingState.LOADING, "");
        //加载动画
        videoList.clear();
        List<String> jsons = DatabaseManager.getInstance().getAllFavorites();
        if (jsons != null && jsons.size() > 0) {
            for (String json : jsons) {
                videoList.add(JSON.parseObject(json, VideoInfo.class));
            }
            adapter.notifyDataSetChanged();
        }
        if (videoList.size() <= 0) {
            loadingStateView.setVisibility(View.VISIBLE);
            loadingStateView.setState(LoadingState.NO_DATA, "");
        } else {
            loadingStateView.setState(LoadingState.SUCCESS, "");
            loadingStateView.setVisibility(View.GONE);
        }

    }


    @Override
    public void setBinder(VideoPresenterBinder binder) {
        this.binder = binder;
    }

    /**
     * Favorites come from the database in lazyLoad, so the presenter's list results are not used
     * here.
     */
    @Override
    public void showVideoListSuccess(boolean isRefresh, int totalPage, List<VideoInfo> videoInfoList) {

    }

    @Override
    public void showVideoListFailure(ApiException e) {

    }

    /**
     * Without a stored public key, the encrypted URL is passed along with the key request so
     * showPlayUrlWithKey can finish the start. An empty decryption result only clears
     * currentPlayVideo, and nothing starts.
     */
    @Override
    public void showPlayUrlSuccess(VideoInfo videoInfo, String encryptedPlayUrl, View view) {

        if (TextUtils.isEmpty(KeyManager.getPublic())) {
            binder.requestPublicKey(videoInfo, encryptedPlayUrl, view);

        } else {

            String playUrl = CryptoUtils.decrypt(KeyManager.getPublic(), encryptedPlayUrl);
            if (TextUtils.isEmpty(playUrl)) {
                clearCurrentVideo();

            } else {

                playVideoUrl(videoInfo, view, playUrl);
            }
        }
    }

    /**
     * Stores the VideoInfo as JSON under its id and loads its image into the mask. A tap on a new
     * row restores the old row first. A repeat tap on the row whose float is visible returns
     * early, while a repeat after the float was hidden plays again. The row stays unclickable
     * until playback ends or stops. After 100 ms the start runs only if currentPlayVideo is still
     * set; otherwise the row is restored.
     */
    private void playVideoUrl(VideoInfo videoInfo, final View view, final String playUrl) {
        DatabaseManager.getInstance().saveVideo(videoInfo.getId(), JSON.toJSONString(videoInfo));
        Glide.with(getActivity()).load(videoInfo.getImage()).placeholder(R.drawable.ic_default_small).centerCrop().crossFade().into(playerMask);
        if (currentPlayView != null) {
            if (currentPlayView != view) {//点击了不同的View。。
                currentPlayView.setClickable(true);
                currentPlayView.setVisibility(View.VISIBLE);
                currentPlayView = view;
            } else if (floatContainer.getVisibility() == View.VISIBLE) {//当前播放的view点击，不处理。
                return;
            }
        } else {
            currentPlayView = view;
        }
        currentPlayView.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPlayVideo == null) {
                    LogUtils.log("FavoriteVideo", "---playVideo---delay play but mCurrentPlayVideoInfo is Released");
                    if (currentPlayView != null) {
                        currentPlayView.setClickable(true);
                        currentPlayView.setVisibility(View.VISIBLE);
                    }
                } else {
                    synchronized (currentPlayVideo) {

                        view.setVisibility(View.INVISIBLE);
                        if (sPlayerController != null) {
                            sPlayerController.hide();
                        }
                        floatContainer.setVisibility(View.VISIBLE);
                        playerMask.setVisibility(View.VISIBLE);
                        // Must follow making floatContainer visible, since updateFloatTranslation
                        // does nothing while it is hidden.
                        updateFloatTranslation(true);
                        loadingProgress.setVisibility(View.VISIBLE);
                        videoPlayerView.setVisibility(View.VISIBLE);
                        videoPlayerView.setVideoPath(playUrl);
                    }
                }
            }
        }, 100);
    }

    /**
     * Ignores replies for any video but the last one tapped: after tapping A and then B, a late
     * unavailable reply for A leaves B wanted.
     */
    @Override
    public void onVideoUnavailable(VideoInfo videoInfo, View view) {
        if (currentPlayVideo == null) {
            return;
        }
        if (currentPlayVideo.getId() != videoInfo.getId()) {
            return;
        }
        clearCurrentVideo();
    }

    /**
     * Finishes the key request started in showPlayUrlSuccess, with the same handling for an empty
     * or non-empty result.
     */
    @Override
    public void showPlayUrlWithKey(VideoInfo videoInfo, String publicKey, String encryptedPlayUrl, View view) {
        String playUrl = CryptoUtils.decrypt(KeyManager.getPublic(), encryptedPlayUrl);
        if (TextUtils.isEmpty(playUrl)) {
            clearCurrentVideo();
        } else {
            playVideoUrl(videoInfo, view, playUrl);
        }
    }

    @Override
    public void onPlayUrlFailed(VideoInfo videoInfo, String playUrl, View view) {
        clearCurrentVideo();
    }

    /**
     * Does nothing while the float is hidden. On a tap it resets the translation to 0 and uses the
     * row's screen Y minus the float's: a row at 640 and a float at 200 give 440. That value is
     * saved as lastTranslationY. On a scroll it adds scrollOffset to that saved base.
     */
    private void updateFloatTranslation(boolean click) {
        float translationYBy = 0;

        if (floatContainer.getVisibility() == View.VISIBLE) {

            if (click) {
                ViewTranslator.of(floatContainer).translateY(0);
                int[] startLocation = new int[2];//一个整型数组，用来存储按钮的在屏幕的X、Y坐标
                int[] endLocation = new int[2];//一个整型数组，用来存储按钮的在屏幕的X、Y坐标
                currentPlayView.getLocationOnScreen(startLocation);//这个是关键，获取按钮在屏幕的X、Y坐标
                floatContainer.getLocationOnScreen(endLocation);//这个是关键，获取按钮在屏幕的X、Y坐标

                //将两个view的坐标都获取到了 这里我们获取的屏幕的y坐标
                //然后动画 将浮动的view 移动到本地的view的位置
                float startY = startLocation[1];
                float endY = endLocation[1];

                //因为是上下移动。所以只需要 统计Y即可
                translationYBy = startY - endY;
                lastTranslationY = translationYBy;

            } else {
                translationYBy = scrollOffset;
            }

            //关键就是这个移动代码了
            if (!click) {
                translationYBy += lastTranslationY;
            } else {
                translationYBy += 0;
            }

            ViewTranslator.of(floatContainer).translateY(translationYBy);

        }
    }


    /**
     * Only forgets the wanted video and leaves the views as they are; a delayed start still
     * pending then restores its row instead of playing.
     */
    private void clearCurrentVideo() {
        currentPlayVideo = null;

    }


}
