/*
 * Shows one category's videos in a two-column grid that loads page by page through a presenter,
 * and plays a tapped video inline in a single floating player container laid over the grid. List
 * results arrive in showVideoListSuccess or showVideoListFailure. Play URLs arrive in
 * showPlayUrlSuccess or showPlayUrlWithKey, which decrypt them and pass them to playVideo.
 * playVideo aligns the container over the tapped cell and starts the player after a short delay.
 * Scroll and pull gestures move the container through updateFloatPosition, which works from the
 * shared savedTranslationY and scrollOffset. Paging is saved per category in the database, and
 * list items without a share URL get one from a background request.
 */
package com.norradex.video.module.home.category;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.calnelio.base.util.CryptoUtils;
import com.calnelio.base.util.DateUtils;
import com.calnelio.base.util.DeviceUtils;
import com.calnelio.base.util.LogUtils;
import com.calnelio.base.util.ScreenUtils;
import com.calnelio.base.common.LoadingState;
import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;
import com.calnelio.base.common.videoplayer.util.ViewTranslator;
import com.calnelio.base.common.videoplayer.controller.VideoController;
import com.calnelio.base.common.videoplayer.controller.VideoController.PlayerControl;
import com.calnelio.base.common.videoplayer.controller.VideoController.Builder;
import com.calnelio.base.ui.fragment.BaseLazyFragment;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.FunRefreshLayout;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.business.common.ad.AdLoader;
import com.calnelio.business.common.model.CategoryInfo;
import com.calnelio.business.common.ui.dialog.ShareDialog;
import com.calnelio.business.core.model.page.PageInfo;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.business.core.http.exception.ApiExceptionUtils;
import com.calnelio.video.presenter.VideoPresenter;
import com.calnelio.video.presenter.contract.video.VideoListView;
import com.calnelio.video.presenter.contract.video.VideoPresenterBinder;
import com.calnelio.video.util.SharedPrefs;
import com.calnelio.video.helper.VideoDetailNavigator;
import com.norradex.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.model.VideoInfoAndAd;
import com.calnelio.video.module.detail.data.DetailDataHolder;
import com.calnelio.video.module.home.adapter.GridSpacingItemDecoration;
import com.calnelio.video.module.home.adapter.VideoFeedAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 视频列表
 */

public class VideoListFragment extends BaseLazyFragment implements View.OnClickListener, AdLoader.AdListener, VideoListView {
    private FunRefreshLayout refreshLayout;
    private FunLoadingStateView loadingStateView;
    private FunRecycleView recyclerView;
    private CategoryInfo category;
    /**
     * Set from the arguments. lazyLoad turns it into a 0/1 flag (0 only for position 0), and the
     * detail screen receives it unchanged.
     */
    int categoryPosition = 0;
    private ShareDialog shareDialog;
    /**
     * One-shot flag: shouldLoad clears it the first time it returns true, so only the first check
     * forces a load.
     */
    private boolean pullRefresh;
    private boolean loading = false;
    /**
     * Restored by initPage, increased by one after each non-empty page, and saved to the database
     * together with readPage.
     */
    private int currentPage = 1;
    /**
     * Wraps around: when it passes totalPage it goes back to 1. For example, with totalPage 5 and
     * readPage 5, a new page makes it 6, which becomes 1.
     */
    private int readPage = 1;
    private int totalPage;
    private RelativeLayout floatContainer;
    private VideoPlayerView videoPlayerView;
    /**
     * Null means nothing is playing or pending. It is volatile because both the delayed start
     * runnable and the scroll listener read it, and a stop during the start delay sets it back to
     * null.
     */
    private volatile VideoInfo currentVideo = null;
    private ImageView playerMask;
    /**
     * Runs the progress loop and the delayed start in playVideo, so
     * removeCallbacks(progressRunnable) on this handler stops the loop.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only to queue the share-URL passes so they run after the current main-thread work.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    private GridLayoutManager layoutManager;
    /**
     * The adapter gets this same list in its constructor, so every change here must be followed by
     * a notifyDataSetChanged call.
     */
    private ArrayList<VideoInfoAndAd> dataList = new ArrayList<>();
    private VideoFeedAdapter adapter;
    /**
     * Each page keeps its own controller. initPlayer replaces it, and onDestroy sets it to null.
     */
    private VideoController playerController;
    private View loadingProgress;
    private ProgressBar progressBar;
    /**
     * The container's resting vertical offset. It is measured when a new play starts and saved
     * again each time scrolling goes idle.
     */
    private float savedTranslationY;
    /**
     * A temporary offset added to savedTranslationY. It holds either the pull offset of the
     * refresh header or the negative scroll distance since the last idle.
     */
    private float scrollOffset;
    /**
     * The cell that the player covers. It is hidden and made unclickable while it plays, and made
     * clickable and visible again on stop, error or completion.
     */
    private View playAreaView;
    private VideoPresenterBinder presenter;
    private AdLoader adLoader;

    /**
     * Forwards the controller's player calls to videoPlayerView. Full screen is not a stored flag;
     * it is read from the activity's requested orientation.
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

        @Override
        public boolean isFullScreen() {
            // Counts as full screen only when the requested orientation is one of the two
            // landscape values, whatever the actual device rotation is.
            return getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        @Override
        public void toggleFullScreen() {
            if (isFullScreen()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Devices older than Gingerbread get fixed landscape; newer ones get sensor
                // landscape.
                getActivity().setRequestedOrientation(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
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
     * Keys written here must match those read in onCreate; category is required there, because
     * initPage dereferences it.
     */
    public static VideoListFragment newInstance(CategoryInfo category, int position, boolean pullRefresh) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("category", category);
        bundle.putBoolean("pullRefresh", pullRefresh);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteEvent event) {
        // Events with source 0 come from this class's own toggleFavorite, which has already
        // updated the icon, so they are ignored here.
        if (event == null || event.source == 0) {
            return;
        }
        // The loop only checks whether the changed video is in this list; a match then redraws the
        // whole adapter, not a single item.
        int index = -1;
        for (int i = 0; i < dataList.size(); i++) {
            VideoInfo videoInfo = dataList.get(i);
            if (videoInfo.getId() == event.videoInfo.getId()) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        Log.d("FunVideo", "执行了onResume");
        super.onResume();
        Log.d("FunVideo", "执行了onResume,mDataList.size()===" + dataList.size());
        // Posted with a zero delay, so the scan runs after onResume returns. It requests a share
        // URL for every item that still has none, from the end of the list backwards.
        if (dataList != null && dataList.size() > 0) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = dataList.size() - 1; i >= 0; i--) {
                        if (dataList.get(i).getShareUrl() == null) {
                            fetchShareUrl(dataList.get(i).getId());
                        }
                    }
                }
            }, 0);
        }
        // Redraws every cell whenever the list is non-empty and the adapter exists.
        if (dataList != null && dataList.size() > 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("FunVideo", "执行了onCreate");
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        category = (CategoryInfo) bundle.getSerializable("category");
        pullRefresh = bundle.getBoolean("pullRefresh");
        categoryPosition = bundle.getInt("position", 0);
        Log.d("FunVideo", "position=================" + categoryPosition);
        // Runs before any load, so the first lazyLoad sends the restored page numbers.
        initPage();
        // Ads are requested only when a channel id is configured; results come back through the
        // AdLoader.AdListener methods below.
        String postId = KeyManager.getGDTChannelId();
        if (!TextUtils.isEmpty(postId)) {
            //初始化广点通sdk
            adLoader = new AdLoader(getActivity(), postId, this);
            adLoader.loadAd();
        }
    }

    protected void initPage() {
        // Restores paging for this category. readPage is raised to at least 1. currentPage is kept
        // only when the stored date string parses to a timestamp from today; otherwise it restarts
        // at 1. For example, page 7 stored yesterday gives currentPage 1, and readPage stays
        // unchanged.
        PageInfo pageBean = DatabaseManager.getInstance().getPageInfo(category.getCategory_id());
        readPage = pageBean.getReadPage();
        Log.d("FunVideo", "initPage2,mReadPage=====" + readPage);
        if (readPage <= 0) {
            readPage = 1;
        }
        if (TextUtils.isEmpty(pageBean.getDate())) {
            currentPage = 1;
        } else {
            if (!DateUtils.isToday(Long.parseLong(pageBean.getDate()))) {
                currentPage = 1;
            } else {
                currentPage = pageBean.getPage();
            }
        }
        Log.d("FunVideo", "initPage2,mCurrentPage=====" + currentPage);
        LogUtils.log("FunVideo", "get video page by category id:"+category.getCategory_id()+"--- init page:" + currentPage);
    }

    @Override
    protected boolean shouldLoad() {
        // A pending pullRefresh forces one load. After that, a load happens only while the list is
        // empty and the base class allows it.
        if (pullRefresh) {
            pullRefresh = false;
            return true;
        } else {
            Log.d("FunVideo", "checkEnableFetchData222,结果是===" + (dataList.size() <= 0));
            Log.d("FunVideo", "checkEnableFetchData222,结果是===" + super.shouldLoad());
            return dataList.size() <= 0 && super.shouldLoad();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        // The presenter field is assigned only through setBinder, and lazyLoad calls it, so it
        // must be set before the first load.
        new VideoPresenter(this, getActivity()).bind(view);
        loadingStateView = view.findViewById(R.id.loading_state_view);
        recyclerView = view.findViewById(R.id.fun_recycleView);
        refreshLayout = view.findViewById(R.id.fun_refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more is ignored in full screen and while a load is running. Both finish
                // calls end any spinner the gesture started.
                if (playerControl.isFullScreen()) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else {
                    if (!loading) {
                        Log.d("FunVideo", "正在刷新，执行了onLoadMore，执行了fetchDatatrue");
                        lazyLoad(false);
                    } else {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                }
            }
        });
        // While the refresh header is pulled or released, the floating player follows the header
        // offset so it stays over its cell.
        refreshLayout.setFunRefreshListener(new FunRefreshLayout.RefreshListener() {

            @Override
            public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
            }

            @Override
            public void onPulling(float percent, int offset, int height, int maxDragHeight) {
                scrollOffset = offset;
                updateFloatPosition(false);
            }

            @Override
            public void onReleasing(float percent, int offset, int height, int maxDragHeight) {
                scrollOffset = offset;
                updateFloatPosition(false);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Same guards as load-more: no refresh in full screen or while a load is running.
                if (playerControl.isFullScreen()) {
                    Log.d("FunVideo", "正在刷新，执行了onRefresh，isFullScreen");
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else {
                    if (!loading) {
                        Log.d("FunVideo", "正在刷新，执行了onRefresh，执行了fetchDatatrue");
                        lazyLoad(true);
                    } else {
                        Log.d("FunVideo", "正在刷新，执行了onRefresh，isLoading为true");
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                }
            }
        });
        floatContainer = view
                .findViewById(R.id.layout_float_video_container);
        videoPlayerView = view.findViewById(R.id.video_player_view);
        videoPlayerView.setIsSmallScreen(true);
        loadingProgress = view
                .findViewById(R.id.video_progress_loading);
        progressBar = view.findViewById(R.id.video_progress_bar);
        playerMask = view.findViewById(R.id.video_player_mask);
        // Keeps the floating container aligned during scrolls and stops playback when the playing
        // cell leaves the screen.
        recyclerView.addOnScrollListener(scrollListener);
        videoPlayerView.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The player starts as soon as it is prepared. The mask and loading spinner stay
                // until onInfo reports that rendering has started.
                videoPlayerView.start();
                floatContainer.setVisibility(View.VISIBLE);
                videoPlayerView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
                playerMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (playAreaView != null) {
                    playAreaView.setClickable(true);
                }
                // On completion the container is hidden, moved back to offset 0 and forced to
                // portrait, and the progress loop is stopped.
                floatContainer.setVisibility(View.INVISIBLE);
                playAreaView.setVisibility(View.VISIBLE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewTranslator.of(floatContainer).translateY(0);
                progressBar.setVisibility(View.GONE);
                mainHandler.removeCallbacks(progressRunnable);
            }

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (playAreaView != null) {
                    playAreaView.setClickable(true);
                    playAreaView.setVisibility(View.VISIBLE);
                }
                floatContainer.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
                mainHandler.removeCallbacks(progressRunnable);
                // Returns true to report the error as handled after restoring the cell and hiding
                // the player.
                return true;
            }

            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                // On the first rendered frame the cover mask and spinner are hidden, the progress
                // loop starts, and a new controller is built with the current video's title.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    progressBar.setVisibility(View.VISIBLE);
                    mainHandler.post(progressRunnable);
                    videoPlayerView.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                    playerMask.setVisibility(View.GONE);
                    initPlayer();
                    playerController.show();
                    playerController.setTitle(currentVideo.getTitle());

                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    // Buffering start and end only toggle the loading spinner.
                    loadingProgress.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingProgress.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Two columns with 4 dp spacing. The adapter receives this fragment twice, once as the
        // click listener.
        layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoFeedAdapter(this, this, dataList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dpToPx(4), false));
        // With no data yet, the loading state covers the grid until the first result arrives.
        if (dataList.size() <= 0) {
            loadingStateView.setState(LoadingState.LOADING, "");
            loadingStateView.setVisibility(View.VISIBLE);
        } else {
            loadingStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Function: 初始化 视频播放器
     */
    private void initPlayer() {
        // The old controller is hidden before it is dropped, because the new one is built into the
        // same floatContainer.
        if (null != playerController) {
            playerController.hide();
            playerController = null;
        }
        playerController = new Builder(getActivity(), playerControl, null)
                .setTitle(currentVideo.getTitle())
                .setVideoView(videoPlayerView)
                .canControlBrightness(true)
                .canControlVolume(true)
                .canSeekVideo(true)
                .setBackIcon(R.drawable.video_top_back)
                .setPauseIcon(R.drawable.ic_media_pause)
                .setPlayIcon(R.drawable.ic_media_play)
                .setFullScreenIcon(R.drawable.ic_media_fullscreen_stretch)
                .build(floatContainer);
    }

    /**
     * Function: 暂停播放
     */
    @Override
    public void onPause() {
        super.onPause();
        // The player is only paused here. Views and the controller are kept.
        if (videoPlayerView != null) {
            videoPlayerView.pause();
        }
    }

    /**
     * Function: 停止播放
     */
    public void stopPlayback() {
        // Clearing currentVideo first makes any pending delayed start in playVideo abort. The
        // player is then released and the cell is shown again.
        LogUtils.log("FunVideo", "----stopPlaybackImmediately----");
        currentVideo = null;
        if (playAreaView != null) {
            playAreaView.setClickable(true);
        }
        floatContainer.setVisibility(View.INVISIBLE);
        if (playAreaView != null) {
            playAreaView.setVisibility(View.VISIBLE);
        }
        loadingProgress.setVisibility(View.GONE);
        videoPlayerView.setVisibility(View.INVISIBLE);
        videoPlayerView.release();
    }

    /**
     * Function: 监听横竖屏切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Before the views or a controller exist, nothing needs resizing.
        if (floatContainer == null || playerController == null) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        ViewGroup.LayoutParams layoutParams = floatContainer.getLayoutParams();
        playerController.hide();
        // Portrait restores the fixed video height and the saved offset over the cell. Landscape
        // fills the screen at offset 0, sets the window to full screen and locks grid scrolling so
        // nothing moves under the player.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.video_height);
            layoutParams.width = ScreenUtils.getScreenX();
            ViewTranslator.of(floatContainer).translateY(savedTranslationY);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            recyclerView.setEnableScroll(true);
        } else {
            layoutParams.height = ScreenUtils.getScreenY();
            layoutParams.width = ScreenUtils.getScreenX();
            ViewTranslator.of(floatContainer).translateY(0);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 禁止滚动
            recyclerView.setEnableScroll(false);
        }
        // The changed sizes take effect only when the params are set back on the container.
        floatContainer.setLayoutParams(layoutParams);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Function: 销毁界面
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the latest share dialog, stops the progress loop and releases the player, so
        // no callbacks touch a dead fragment.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacks(progressRunnable);
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }
        playerController = null;
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        // Each clickable cell view carries its VideoInfo as a tag; a view without one is ignored.
        VideoInfo videoInfo = (VideoInfo) v.getTag();
        if (videoInfo == null) {
            return;
        }
        int id = v.getId();
        // Both the cover and the bottom bar open the detail screen with the whole list. The
        // playback position is read before stopPlayback releases the player.
        if (id == R.id.rl_playContainer) {//封面也跳转视频详情页面
            DetailDataHolder.getInstance().setModel(dataList);
            // 跳转视频详情页面
            VideoDetailNavigator.open(getActivity(), videoInfo.getId(), categoryPosition, playerControl.getCurrentPosition(), currentPage, readPage);
            Log.d("FunVideo", "带传入的position=====" + categoryPosition);
            stopPlayback();
        } else if (id == R.id.iv_share) {
            shareVideo(videoInfo, v);
        } else if (id == R.id.iv_favorite) {
            toggleFavorite(videoInfo, v);
        } else if (id == R.id.rl_bottom) {
            DetailDataHolder.getInstance().setModel(dataList);
            // 跳转视频详情页面
            VideoDetailNavigator.open(getActivity(), videoInfo.getId(), categoryPosition, playerControl.getCurrentPosition(), currentPage, readPage);
            Log.d("FunVideo", "带传入的position=====" + categoryPosition);
            stopPlayback();
        }
    }

    protected void shareVideo(VideoInfo videoInfo, View view) {
        // A new dialog is built on each share; only the latest is kept, so that onDestroy can
        // dismiss it.
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setShareData(new ShareDialog.ShareData(videoInfo.getShareTitle(), videoInfo.getShareContent(), videoInfo.getShareImagUrl(), videoInfo.getShareUrl()));
        shareDialog.show();
    }

    protected void toggleFavorite(VideoInfo videoInfo, View view) {
        // The database changes first. The item's state and icon change only when the operation
        // reports more than 0, and events are posted with source 0 so this fragment ignores its
        // own change.
        if (videoInfo.isFavorite()) {
            long result = DatabaseManager.getInstance().removeFavorite(videoInfo.getId());
            if (result > 0) {
                videoInfo.setFavorite(false);
                ((ImageView) view).setImageResource(R.mipmap.icon_video_collect_white);
                EventBus.getDefault().post(new FavoriteEvent(videoInfo, false, 0));
            }
        } else {
            long result = DatabaseManager.getInstance().addFavorite(videoInfo.getId(), JSON.toJSONString(videoInfo));
            if (result > 0) {
                ((ImageView) view).setImageResource(R.mipmap.icon_video_collect_pressed);
                videoInfo.setFavorite(true);
                SharedPrefs.getInstance().putString("NEWFAVOR", "YES");
                EventBus.getDefault().post(new FavoriteEvent(videoInfo, true, 0));
            }
        }
    }

    @Override
    protected void lazyLoad(boolean isRefresh) {
        Log.d("FunVideo", "执行了fetchData");
        if (dataList.size() <= 0) {
            loadingStateView.setState(LoadingState.LOADING, "");
            loadingStateView.setVisibility(View.VISIBLE);
        } else {
            loadingStateView.setVisibility(View.GONE);
        }
        // This flag blocks pull-to-refresh and load-more while set; only the list answers clear
        // it.
        loading = true;
        presenter.loadVideoList(isRefresh, category.getCategory_id(), categoryPosition != 0 ? 1 : 0, currentPage, readPage);
        Log.d("FunVideo", "position222222=================" + categoryPosition);
        Log.d("FunVideo", "执行了fetchData,mCurrentPage===" + currentPage);
        Log.d("FunVideo", "执行了fetchData,mCurrentPage===" + readPage);
    }

    /**
     * 滚动监听
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Scroll distance since the last idle state. Together with savedTranslationY it gives the
        // container's current offset.
        int accumulatedDy;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // On idle the current offset becomes the new base and the running sum starts again
                // from 0. For example, base 300 and a scroll of 120 down give scrollOffset -120
                // and offset 180, which is saved as the new base.
                savedTranslationY = floatContainer.getTranslationY();
                accumulatedDy = 0;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // In full screen the grid cannot scroll, so the container is left where it is.
            if (!playerControl.isFullScreen()) {
                accumulatedDy += dy;
                scrollOffset = -accumulatedDy;
                updateFloatPosition(false);
                if (currentVideo != null) {
                    int position = currentVideo.getPosition();
                    // The playing item's stored position is compared with the visible range; once
                    // it falls outside, playback stops.
                    if (position < layoutManager.findFirstVisibleItemPosition() || position > layoutManager.findLastVisibleItemPosition()) {
                        //当前播放的视频已滚出列表，需要先关闭
                        stopPlayback();
                    }
                }
            }
        }
    };

    /**
     * Updates the thin progress bar once per second and hides it while the controller is showing.
     * Progress is scaled to thousandths: 30 000 ms of 120 000 ms gives 250, and a buffer percent
     * of 40 gives 400.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != playerController && playerControl != null) {
                if (playerController.isShowing()) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                int pos = playerControl.getCurrentPosition();
                int duration = playerControl.getDuration();
                // A zero duration ends the loop without rescheduling; it starts again on the next
                // rendering-start event.
                if (duration != 0) {
                    long progress = 1000L * pos / duration;
                    int percent = playerControl.getBufferPercentage() * 10;
                    progressBar.setProgress((int) progress);
                    progressBar.setSecondaryProgress(percent);
                    mainHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    @Override
    public void setBinder(VideoPresenterBinder binder) {
        this.presenter = binder;
    }

    @Override
    public void showVideoListSuccess(boolean isRefresh, int totalPage, List<VideoInfo> videoInfoList) {
        Log.d("FunVideo", "执行了showVideoListSuccess");
        // Kept so that readPage can wrap when it passes the server's page count.
        this.totalPage = totalPage;
        // An empty result for an empty list shows NO_DATA, ends the load and returns early, so the
        // pages do not advance.
        if (dataList.size() <= 0) {
            if (videoInfoList.size() <= 0) {
                loadingStateView.setState(LoadingState.NO_DATA, "");
                loadingStateView.setVisibility(View.VISIBLE);
                loading = false;
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                return;
            } else {
                loadingStateView.setState(LoadingState.SUCCESS, "");
                loadingStateView.setVisibility(View.GONE);
            }
        }
        // Saves the page numbers of the page just received, then moves to the next. For example,
        // totalPage 3 and readPage 3 become readPage 1 and currentPage one higher.
        if (videoInfoList != null && videoInfoList.size() > 0) {
            LogUtils.log("FunVideo", "showVideoListSuccess mCurrentPage:" + currentPage + "----mReadPage:" + readPage);
            DatabaseManager.getInstance().savePageInfo(new PageInfo(category.getCategory_id(), currentPage, readPage));
            currentPage++;
            readPage++;
            if (readPage > totalPage) {
                readPage = 1;
            }
        }
        Log.d("FunVideo", "加一之后的值为============mCurrentPage" + currentPage + "mReadPage==========" + readPage);
        // Playback stops before the list changes, because a refresh inserts items at the top and
        // would move the playing cell out from under the floating player.
        stopPlayback();
        Log.d("FunVideo", "执行了showVideoListSuccess,videoInfoList=====" + videoInfoList.toString());
        List<VideoInfoAndAd> tempList = new ArrayList<>();
        for (VideoInfo videoInfo : videoInfoList) {
            tempList.add(VideoInfoAndAd.getVideoInfoAndAdForType(0, videoInfo));
        }
        Log.d("FunVideo", "执行了showVideoListSuccess,tempList=====" + tempList.toString());
        // A refresh puts the new items before the existing ones; a load-more appends them.
        if (isRefresh) {
            dataList.addAll(0, tempList);
        } else {
            dataList.addAll(tempList);
        }
        if (dataList.size() > 0) {
            // Queues a share-URL request for every item that still lacks one, including items from
            // earlier pages.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getShareUrl() == null) {
                            fetchShareUrl(dataList.get(i).getId());
                        }
                    }
                }
            }, 0);
        }
        Log.d("FunVideo", "执行了showVideoListSuccess,mDataList=====" + dataList.get(0).getShareUrl());
        adapter.notifyDataSetChanged();
        loading = false;
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
    }

    /**
     * Requests detail data for one video. On status "200" the data field is decrypted with the
     * public key and set as the share URL on every list item with that id. Other statuses only log
     * the message, and parse errors are printed.
     */
    private void fetchShareUrl(final int videoId) {
        String url = "http://api.videohost.example/api/v3/detail";
        GetRequest getRequest = OkGo.<String>get(url).tag(this)
                .params("act", "getPaly")
                .params("id", videoId)
                .params("device", DeviceUtils.getDeviceId());
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                if (response.getRawResponse().isSuccessful()) {
                    try {
                        if (new JSONObject(response.body()).optString("status") != null) {
                            if (new JSONObject(response.body()).optString("status").equals("200")) {
                                if (new JSONObject(response.body()).optString("data") != null) {
                                    String data = new JSONObject(response.body()).optString("data");
                                    String newData = decryptUrl(data);
                                    Log.d("FunVideo", "newData=========" + newData);
                                    // More than one item can have the same id, so the loop does
                                    // not stop at the first match.
                                    for (int i = 0; i < dataList.size(); i++) {
                                        if (dataList.get(i).getId() == videoId) {
                                            dataList.get(i).setShareUrl(newData);
                                            Log.d("FunVideo", "getData=========第" + i + "个数据" + newData);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                String message = new JSONObject(response.body()).optString("message");
                                Log.d("FunVideo", "" + message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
                Log.d("FunVideo", "onError" + response.toString());
            }
        });
    }

    /**
     * Uses the same public key from KeyManager as the play URLs.
     */
    public String decryptUrl(String videoUrl) {
        return CryptoUtils.decrypt(KeyManager.getPublic(), videoUrl);
    }

    @Override
    public void showVideoListFailure(ApiException exception) {
        Log.d("FunVideo", "执行了showVideoListFailure");
        // Error states show only when the list is empty; otherwise the existing items stay and
        // only the spinners end. Network errors and server errors get different states, and the
        // server message is shown.
        if (dataList.size() <= 0) {
            if (ApiExceptionUtils.isNetworkError(exception)) {
                loadingStateView.setState(LoadingState.NET_ERROR, "");
            } else {
                loadingStateView.setState(LoadingState.SERVER_ERROR, exception.message);
            }
            loadingStateView.setVisibility(View.VISIBLE);
        } else {
            loadingStateView.setVisibility(View.GONE);
        }
        loading = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void showPlayUrlSuccess(VideoInfo videoInfo, String playUrl, View view) {
        Log.d("FunVideo", "执行了showPlayUrlSuccess");
        String decodeUrl;
        String publicKey = KeyManager.getPublic();
        // With no stored public key, the presenter is asked for one and nothing plays yet. If
        // decryption gives an empty URL, the pending video is cleared.
        if (TextUtils.isEmpty(publicKey)) {
            presenter.requestPublicKey(videoInfo, playUrl, view);
        } else {
            decodeUrl = CryptoUtils.decrypt(KeyManager.getPublic(), playUrl);
            if (TextUtils.isEmpty(decodeUrl)) {
                clearCurrentVideo();
            } else {
                playVideo(videoInfo, view, decodeUrl);
                Log.d("FunVideo", "执行了showPlayUrlSuccess,decodeUrl====" + decodeUrl);
            }
        }
    }


    /**
     * Records the video in history, shows its cover in the mask and picks the cell to cover.
     * Tapping the cell that is already playing does nothing; tapping another cell restores the
     * previous one.
     */
    private void playVideo(final VideoInfo videoInfo, final View view, final String videoUrl) {

        DatabaseManager.getInstance().addHistory(videoInfo.getId(), JSON.toJSONString(videoInfo));
        Glide.with(getActivity())
                .load(videoInfo.getImage())
                .placeholder(R.drawable.ic_default_small)
                .centerCrop()
                .crossFade()
                .into(playerMask);
        if (playAreaView != null) {
            if (playAreaView != view) {
                playAreaView.setClickable(true);
                playAreaView.setVisibility(View.VISIBLE);
                playAreaView = view;
            } else {
                if (floatContainer.getVisibility() == View.VISIBLE) {
                    return;
                }
            }
        } else {
            playAreaView = view;
        }
        playAreaView.setClickable(false);
        // The video being started; a stop during the delay clears it again.
        currentVideo = videoInfo;
        // The start waits 100 ms and then checks currentVideo again, so a stop, scroll-out or
        // failure in that window cancels it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentVideo == null) {
                    // 已经被播放完或者其它动作重置了
                    LogUtils.log("FunVideo", "---playVideo---delay play but mCurrentPlayVideoInfo is Released");
                    if (playAreaView != null) {
                        playAreaView.setClickable(true);
                        playAreaView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // Hides the cell, resets any controller and shows the container before
                // updateFloatPosition(true), which acts only on a visible container. Setting the
                // path triggers onPrepared, which starts playback.
                synchronized (currentVideo) {
                    view.setVisibility(View.INVISIBLE);
                    if (null != playerController) {
                        playerController.hide();
                        playerController.reset();
                    }
                    floatContainer.setVisibility(View.VISIBLE);
                    playerMask.setVisibility(View.VISIBLE);
                    updateFloatPosition(true);
                    loadingProgress.setVisibility(View.VISIBLE);
                    videoPlayerView.setVisibility(View.VISIBLE);
                    videoPlayerView.setVideoPath(videoUrl);
                }
            }
        }, 100);
    }


    @Override
    public void onVideoUnavailable(VideoInfo videoInfo, View view) {
        // Only an answer for the video that is currently pending or playing clears it; late
        // answers for other videos are ignored.
        if (currentVideo != null && currentVideo.getId() == videoInfo.getId()) {
            clearCurrentVideo();
        }
    }

    @Override
    public void showPlayUrlWithKey(VideoInfo videoInfo, String publicKey, String videoUrl, View view) {
        String decodeUrl = CryptoUtils.decrypt(KeyManager.getPublic(), videoUrl);
        if (TextUtils.isEmpty(decodeUrl)) {
            clearCurrentVideo();
        } else {
            playVideo(videoInfo, view, decodeUrl);
        }
    }

    @Override
    public void onPlayUrlFailed(VideoInfo videoInfo, String videoUrl, View view) {
        // Clearing currentVideo aborts a pending delayed start; views and the player are left as
        // they are.
        clearCurrentVideo();
    }


    /**
     * A new play resets the offset to 0 and then measures, so the container's screen position is
     * its base position. Offset = cell top minus container top, for example 640 - 200 = 440, and
     * that value is saved. Otherwise the offset is savedTranslationY + scrollOffset. A hidden
     * container is not moved.
     */
    private void updateFloatPosition(boolean isNewPlay) {
        if (floatContainer.getVisibility() == View.VISIBLE) {
            float translationY = 0;
            if (isNewPlay) {
                ViewTranslator.of(floatContainer).translateY(translationY);
                int[] playAreaPos = new int[2];
                int[] floatContainerPos = new int[2];
                playAreaView.getLocationOnScreen(playAreaPos);
                floatContainer.getLocationOnScreen(floatContainerPos);
                translationY = playAreaPos[1] - floatContainerPos[1];
                savedTranslationY = translationY;
            } else {
                translationY = scrollOffset;
            }
            translationY += isNewPlay ? 0 : savedTranslationY;
            ViewTranslator.of(floatContainer).translateY(translationY);
        }
    }

    @Override
    public void onAdsLoaded(List<NativeExpressADView> adViews) {

    }

    @Override
    public void onAdClosed(NativeExpressADView adView) {
        // Called when an ad is closed; the closed ad view goes to the adapter once the adapter
        // exists.
        if (adapter != null) {
            adapter.addAd(adView);
        }
    }

    /**
     * Function: 清除当前正在播放的视频
     */
    private void clearCurrentVideo() {
        // Unlike stopPlayback, this only drops the reference. It stops a delayed start from
        // running, but it does not release the player or restore the cell.
        currentVideo = null;
    }
}
