/*
 * Shows the user's favorite videos in a list and plays one clip at a time in a floating player
 * laid over the tapped row. Favorites are read from the database as JSON and parsed into
 * videoList, which the adapter shares, and FavoriteEvents from EventBus add or remove entries. A
 * play tap stores currentVideo and asks the presenter for an encrypted URL, which comes back
 * through showPlayUrlSuccess or showPlayUrlWithKey, is decrypted and reaches startPlayback; the
 * player listener then reveals the video, the progress poller and the controller on the first
 * frame. Scrolling slides the float container with its row and stops playback once the row leaves
 * the screen, and rotation resizes the container between row size and full screen.
 */
package com.calnelio.video.module.home.videolist;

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
import com.calnelio.base.common.videoplayer.util.ViewTranslator;
import com.calnelio.base.common.videoplayer.controller.VideoController;
import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;
import com.calnelio.base.ui.fragment.BaseLazyFragment;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.common.ui.dialog.ShareDialog;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.video.presenter.VideoPresenter;
import com.calnelio.video.presenter.contract.video.VideoListView;
import com.calnelio.video.presenter.contract.video.VideoPresenterBinder;
import com.calnelio.video.helper.VideoDetailNavigator;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.home.adapter.VideoListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves both as the click listener handed to the adapter and as the VideoListView the presenter
 * reports to, so row taps and presenter replies both arrive as methods of this class.
 */
public class FavoriteVideoFragment extends BaseLazyFragment implements View.OnClickListener, VideoListView {

    private final static String TAG = "FavoriteVideo";
    /**
     * The same list instance is given to VideoListAdapter, so every add, remove or clear here
     * needs a notifyDataSetChanged for the rows to match.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<>();
    private VideoListAdapter adapter;
    /**
     * Set only through setBinder; every play URL and public key request goes through it.
     */
    private VideoPresenterBinder presenter;
    private FunLoadingStateView loadingStateView;
    private FunRecycleView favoriteList;
    private RelativeLayout floatContainer;
    private VideoPlayerView videoPlayer;
    private VideoController.PlayerControl playerControl;
    /**
     * Play container of the row whose clip is in the float player; it is hidden and made
     * non-clickable while that clip plays, and restored when playback stops, fails or moves to
     * another row.
     */
    private View currentPlayView;
    private View loadingView;
    private ImageView maskView;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    private ShareDialog shareDialog;
    /**
     * Clip the user last asked to play; null means nothing should play. The delayed start and the
     * first-frame callback both check it, so clearing it cancels a request that has not started
     * yet.
     */
    private volatile VideoInfo currentVideo = null;
    /**
     * Main-thread handler that runs both the 100 ms delayed start and the once-per-second progress
     * poller.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Base translation of the float container: the row gap set by a new play, or the translation
     * when the list last came to rest; scroll offsets are added to it, and portrait restores it
     * after full screen.
     */
    private float savedFloatTranslationY;
    /**
     * Negated distance scrolled since the list was last idle, e.g. a total dy of 120 px gives
     * -120, lifting the container with its row.
     */
    private float scrollOffset;
    private TitleBar titleBar;

    /**
     * Builds the PlayerControl the video controller drives; its methods forward to videoPlayer,
     * which is only found in onViewReady, so the controller may only call them after the view is
     * ready.
     */
    public FavoriteVideoFragment() {
        playerControl = new VideoController.PlayerControl() {
            @Override
            public void start() {
                videoPlayer.start();
            }

            @Override
            public void pause() {
                videoPlayer.pause();
            }

            @Override
            public int getDuration() {
                return videoPlayer.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return videoPlayer.getCurrentPosition();
            }

            @Override
            public void seekTo(int pos) {
                videoPlayer.seekTo(pos);
            }

            @Override
            public boolean isPlaying() {
                return videoPlayer.isPlaying();
            }

            @Override
            public boolean isComplete() {
                // Never reports completion to the controller.
                return false;
            }

            @Override
            public int getBufferPercentage() {
                return videoPlayer.getBufferPercentage();
            }

            @Override
            public boolean isFullScreen() {
                // Full screen is judged from the orientation the activity requested, not the
                // current one; both fixed and sensor landscape count.
                return getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }

            @Override
            public void toggleFullScreen() {
                if (isFullScreen()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    // Sensor landscape exists only from Gingerbread on, so older systems get fixed
                    // landscape instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }

            @Override
            public void exitFullScreen() {
                if (isFullScreen()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
    }

    /**
     * Static, so one controller is shared by every instance of this fragment; setupMediaController
     * replaces it on each first frame and onDestroy drops it.
     */
    private static VideoController sMediaController;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorite;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteEvent event) {
        if (event == null)
            return;
        if (!event.isFavorite) {
            int removeIndex = -1;
            for (int i = 0; i < videoList.size(); i++) {
                VideoInfo videoInfo = videoList.get(i);
                if (videoInfo.getId() == event.videoInfo.getId()) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex >= 0) {
                videoList.remove(removeIndex);
                adapter.notifyDataSetChanged();
            }
            // Checked even when no entry matched, so an empty list still ends up showing the
            // no-data state.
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration lasts until the unregister in onDestroy.
        super.onCreate(savedInstanceState);
        // 注册
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        titleBar = view.findViewById(R.id.titleBar);
        titleBar.setCenterTitle("收藏");
        titleBar.setCenterTitleColor(R.color.titlebar_center);
        (new VideoPresenter(this, getActivity())).bind(view);

        loadingStateView = view.findViewById(R.id.loading_state_view);

        favoriteList = view.findViewById(R.id.fun_recycleView);
        floatContainer = view.findViewById(R.id.layout_float_video_container);

        videoPlayer = view.findViewById(R.id.video_player_view);
        videoPlayer.setIsSmallScreen(true);
        loadingView = view.findViewById(R.id.video_progress_loading);
        progressBar = view.findViewById(R.id.video_progress_bar);
        maskView = view.findViewById(R.id.video_player_mask);
        favoriteList.addOnScrollListener(scrollListener);
        videoPlayer.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoPlayer.start();
                floatContainer.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (currentPlayView != null) {
                    currentPlayView.setClickable(true);
                }
                floatContainer.setVisibility(View.INVISIBLE);
                currentPlayView.setVisibility(View.VISIBLE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewTranslator.of(floatContainer).translateY(0f);
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (currentPlayView != null) {
                    currentPlayView.setClickable(true);
                    currentPlayView.setVisibility(View.VISIBLE);
                }
                floatContainer.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(progressUpdater);
                return true;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // First frame: hide the mask and spinner, start the progress poller, and rebuild
                // the controller. A clip dropped before its first frame (its or a later tap's URL
                // failed) stops instead, as one dropped before its start does.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && currentVideo == null) {
                    stopPlaybackImmediately();
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Starts the poller, which keeps reposting itself only while the duration is
                    // non-zero.
                    handler.post(progressUpdater);
                    videoPlayer.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    maskView.setVisibility(View.GONE);
                    // A fresh controller is built for each clip so it carries that clip's title.
                    setupMediaController();
                    sMediaController.show();
                    // currentVideo is non-null here because the branch above returns for a null
                    // one.
                    sMediaController.setTitle(currentVideo.getTitle());
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        favoriteList.setLayoutManager(layoutManager);
        adapter = new VideoListAdapter(this, this, videoList);
        favoriteList.setAdapter(adapter);
        lazyLoad(false);
    }

    @Override
    protected boolean shouldLoad() {
        // Loads only while the list is empty and the base class allows it, so coming back to a
        // filled list does not reread the database.
        return videoList.size() <= 0 && super.shouldLoad();
    }

    /**
     * Hides and drops any earlier controller, then builds one over floatContainer with the current
     * title, both bars and these icons; it reads currentVideo, so it must run while a clip is
     * current.
     */
    private void setupMediaController() {
        if (sMediaController != null) {
            sMediaController.hide();
            sMediaController = null;
        }
        sMediaController = new VideoController.Builder(getActivity(), playerControl, null).setTitle(currentVideo.getTitle())
                .setVideoView(videoPlayer).setTopBarVisible(true).setBottomBarVisible(true).canControlBrightness(true)
                .setBackIcon(R.drawable.video_top_back)
                .setPauseIcon(R.drawable.ic_media_pause)
                .setPlayIcon(R.drawable.ic_media_play)
                .setFullScreenIcon(R.drawable.ic_media_fullscreen_stretch)
                .build(floatContainer);
    }

    /**
     * Clears currentVideo first so a pending delayed start or first-frame callback will not carry
     * on, then restores the row, hides the container and player and releases the player. The row
     * steps are skipped when no row has been played yet.
     */
    public void stopPlaybackImmediately() {
        LogUtils.log(TAG, "----stopPlaybackImmediately----");
        currentVideo = null;
        if (currentPlayView != null) {
            currentPlayView.setClickable(true);
        }
        floatContainer.setVisibility(View.INVISIBLE);
        if (currentPlayView != null) {
            currentPlayView.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.INVISIBLE);
        videoPlayer.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (floatContainer == null || sMediaController == null) {
            super.onConfigurationChanged(newConfig);
            return;
        }

        ViewGroup.LayoutParams lp = floatContainer.getLayoutParams();
        sMediaController.hide();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.height = (int) getResources().getDimension(R.dimen.video_height);
            lp.width = ScreenUtils.getScreenX();
            ViewTranslator.of(floatContainer).translateY(savedFloatTranslationY);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            favoriteList.setEnableScroll(true);
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
            lp.height = ScreenUtils.getScreenY();
            lp.width = ScreenUtils.getScreenX();
            ViewTranslator.of(floatContainer).translateY(0f);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            favoriteList.setEnableScroll(false);
        }
        floatContainer.setLayoutParams(lp);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        // Only pauses; the player is released by a stop or in onDestroy.
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        handler.removeCallbacks(progressUpdater);
        // 反注册
        EventBus.getDefault().unregister(this);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        sMediaController = null;
    }

    /**
     * Moves the float container by the distance scrolled since the list last came to rest and
     * stops playback when the playing row scrolls away.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Sum of dy since the last idle state.
        int scrolledDistance;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // At rest the container's current translation becomes the new base and the running
            // distance restarts, so the next scroll is measured from here.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                savedFloatTranslationY = floatContainer.getTranslationY();
                scrolledDistance = 0;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Skipped in full screen, where the container fills the screen at translation 0.
            if (!playerControl.isFullScreen()) {
                scrolledDistance += dy;
                scrollOffset = -scrolledDistance;
                updateFloatPosition(false);
                // Stops once the playing row's position is outside the visible range, e.g. row 3
                // while rows 5 to 9 are visible.
                if (currentVideo != null) {
                    int position = currentVideo.getPosition();
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    if (position < first || position > last) {
                        stopPlaybackImmediately();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Each clickable row view carries its VideoInfo as tag; clicks without one are ignored,
        // and the view id picks play, share, unfavorite or opening the detail screen.
        VideoInfo tag = (VideoInfo) v.getTag();
        if (tag != null) {
            int id = v.getId();
            if (id == R.id.rl_playContainer) {
                onItemPlayClicked(tag, v);
            } else if (id == R.id.iv_share) {
                shareVideo(tag, v);
            } else if (id == R.id.iv_favorite) {
                toggleFavorite(tag, v);
            } else if (id == R.id.rl_bottom) {
                // The current position is read before stopping, because the stop releases the
                // player; it is the position of this clip only when this clip is the one playing.
                VideoDetailNavigator.open(getActivity(), tag.getId(), currentVideo != null && currentVideo.getId() == tag.getId() ? playerControl.getCurrentPosition() : 0);
                stopPlaybackImmediately();
            }
        }
    }

    /**
     * Records the clip as current before asking for its URL, so a failure reply or a stop in
     * between cancels it by clearing currentVideo.
     */
    protected void onItemPlayClicked(VideoInfo videoInfo, View view) {
        currentVideo = videoInfo;
        presenter.requestPlayUrl(videoInfo, view);
    }

    /**
     * A new dialog is built for each share from the clip's share fields; only the last one is kept
     * for dismissal in onDestroy.
     */
    protected void shareVideo(VideoInfo videoInfo, View view) {
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setShareData(new ShareDialog.ShareData(videoInfo.getShareTitle(), videoInfo.getShareContent(),
                videoInfo.getShareImagUrl(), videoInfo.getShareUrl()));
        shareDialog.show();
    }

    /**
     * Removes the favorite from the database and, only when a row was removed (ret > 0), posts an
     * unfavorite event; this fragment receives it too and takes the clip out of videoList in
     * onFavoriteChanged.
     */
    protected void toggleFavorite(VideoInfo videoInfo, View view) {
        long ret = DatabaseManager.getInstance().removeFavorite(videoInfo.getId());
        if (ret > 0) {
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new FavoriteEvent(videoInfo, false, 1));
        }
    }

    @Override
    protected void lazyLoad(boolean isRefresh) {
        loadingStateView.setVisibility(View.VISIBLE);
        loadingStateView.setState(LoadingState.LOADING, "");
        videoList.clear();
        List<String> list = DatabaseManager.getInstance().getAllFavorites();
        if (list != null && list.size() > 0) {
            for (String json : list) {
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
    public void setBinder(VideoPresenterBinder presenterBinder) {
        presenter = presenterBinder;
    }

    @Override
    public void showVideoListSuccess(boolean isRefresh, int totalPages, List<VideoInfo> list) {
    }

    @Override
    public void showVideoListFailure(ApiException e) {
    }

    @Override
    public void showPlayUrlSuccess(VideoInfo videoInfo, String encryptUrl, View view) {
        String key = KeyManager.getPublic();
        if (TextUtils.isEmpty(key)) {
            presenter.requestPublicKey(videoInfo, encryptUrl, view);
        } else {
            String playUrl = CryptoUtils.decrypt(KeyManager.getPublic(), encryptUrl);
            if (TextUtils.isEmpty(playUrl)) {
                clearCurrentVideo();
            } else {
                startPlayback(videoInfo, view, playUrl);
            }
        }
    }

    /**
     * Saves the clip's JSON under its id, loads its cover into the mask and picks the row to play
     * in. A different row from before is restored and replaced; the same row while the container
     * is visible returns early, so a repeated reply does not restart it. The row becomes
     * non-clickable so it can't be tapped again while starting, and after 100 ms the container is
     * placed over it and the path set, unless currentVideo was cleared meanwhile, in which case
     * the row is restored.
     */
    private void startPlayback(final VideoInfo videoInfo, final View v, final String playUrl) {
        DatabaseManager.getInstance().saveVideo(videoInfo.getId(), JSON.toJSONString(videoInfo));
        Glide.with(getActivity()).load(videoInfo.getImage()).placeholder(R.drawable.ic_default_small).centerCrop().crossFade().into(maskView);

        if (currentPlayView != null) {
            if (currentPlayView != v) {
                currentPlayView.setClickable(true);
                currentPlayView.setVisibility(View.VISIBLE);
                currentPlayView = v;
            } else if (floatContainer.getVisibility() == View.VISIBLE) {
                return;
            }
        } else {
            currentPlayView = v;
        }

        currentPlayView.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentVideo == null) {
                    LogUtils.log(TAG, "---playVideo---delay play but mCurrentPlayVideoInfo is Released");
                    if (currentPlayView != null) {
                        currentPlayView.setClickable(true);
                        currentPlayView.setVisibility(View.VISIBLE);
                    }
                } else {
                    synchronized (currentVideo) {
                        v.setVisibility(View.INVISIBLE);
                        if (sMediaController != null) {
                            sMediaController.hide();
                        }
                        // The container is shown before updateFloatPosition runs, because that
                        // method leaves a hidden container where it is.
                        floatContainer.setVisibility(View.VISIBLE);
                        maskView.setVisibility(View.VISIBLE);
                        updateFloatPosition(true);
                        loadingView.setVisibility(View.VISIBLE);
                        videoPlayer.setVisibility(View.VISIBLE);
                        videoPlayer.setVideoPath(playUrl);
                    }
                }
            }
        }, 100);
    }

    @Override
    public void onVideoUnavailable(VideoInfo videoInfo, View view) {
        if (currentVideo != null && currentVideo.getId() == videoInfo.getId()) {
            clearCurrentVideo();
        }
    }

    @Override
    public void showPlayUrlWithKey(VideoInfo videoInfo, String publicKey, String encryptUrl, View view) {
        String playUrl = CryptoUtils.decrypt(KeyManager.getPublic(), encryptUrl);
        if (TextUtils.isEmpty(playUrl)) {
            clearCurrentVideo();
        } else {
            startPlayback(videoInfo, view, playUrl);
        }
    }

    @Override
    public void onPlayUrlFailed(VideoInfo videoInfo, String url, View view) {
        clearCurrentVideo();
    }

    /**
     * Returns at once while there is no controller. The thin bar is hidden while the controller
     * shows. Progress is thousandths of the duration: 30000 ms of 120000 gives 1000 × 30000 /
     * 120000 = 250, and 45 % buffered gives 450 in the same units. The long multiply avoids int
     * overflow past about 2147483 ms. A zero duration ends the reposting until the next first
     * frame posts it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playerControl == null || sMediaController == null) {
                return;
            }
            if (sMediaController.isShowing()) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            int pos = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();
            if (duration != 0) {
                long progress = 1000L * pos / duration;
                int percent = playerControl.getBufferPercentage() * 10;
                progressBar.setProgress((int) progress);
                progressBar.setSecondaryProgress(percent);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * For a new play, the translation is reset and the on-screen gap from container to item
     * becomes the new saved base. Otherwise, the container sits at base plus scroll offset. A
     * hidden container is left alone.
     */
    private void updateFloatPosition(boolean isNewPlay) {
        if (floatContainer.getVisibility() == View.VISIBLE) {
            float y;
            if (isNewPlay) {
                ViewTranslator.of(floatContainer).translateY(0f);
                int[] playViewPos = new int[2];
                int[] floatContainerPos = new int[2];
                currentPlayView.getLocationOnScreen(playViewPos);
                floatContainer.getLocationOnScreen(floatContainerPos);
                // E.g. row top at 640 px on screen and container top at 200 px gives 440, saved as
                // the new base.
                y = playViewPos[1] - floatContainerPos[1];
                savedFloatTranslationY = y;
            } else {
                y = scrollOffset;
            }
            // For a scroll, base 440 plus offset -120 gives a translation of 320.
            y += isNewPlay ? 0 : savedFloatTranslationY;
            ViewTranslator.of(floatContainer).translateY(y);
        }
    }

    /**
     * Only nulls currentVideo; the delayed start and the first-frame check read that null to
     * restore the row or stop.
     */
    private void clearCurrentVideo() {
        currentVideo = null;
    }
}
