/*
 * Shows one category's paged video feed with pull to refresh and load more, splices native ad rows
 * into it, and plays videos inline in a single floating player container that is moved over the
 * chosen row and shifted as the list scrolls. List data comes in through lazyLoad, the presenter
 * and then showVideoListSuccess or showVideoListFailure. Playback runs through requestPlayUrl, the
 * URL callbacks that decode the address, playVideo and the MediaPlayerListener set in onViewReady.
 * currentVideoInfo is the shared marker of what is playing: clearing it makes the delayed start,
 * onInfo and onCompletion back off. The presenter must be set through setBinder before any load or
 * play request.
 */
package com.calnelio.video.module.home.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.calnelio.base.common.LoadingState;
import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.base.common.videoplayer.controller.VideoController;
import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;
import com.calnelio.base.common.videoplayer.util.ViewTranslator;
import com.calnelio.base.ui.fragment.BaseLazyFragment;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.FunRefreshLayout;
import com.calnelio.base.util.CryptoUtils;
import com.calnelio.base.util.DateUtils;
import com.calnelio.base.util.DensityUtils;
import com.calnelio.base.util.LogUtils;
import com.calnelio.base.util.NetworkUtils;
import com.calnelio.base.util.ScreenUtils;
import com.calnelio.business.common.ad.AdLoader;
import com.calnelio.business.common.model.CategoryInfo;
import com.calnelio.business.common.ui.dialog.ShareDialog;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.business.core.http.exception.ApiExceptionUtils;
import com.calnelio.business.core.model.page.PageInfo;
import com.calnelio.video.util.SharedPrefs;
import com.calnelio.video.helper.VideoDetailNavigator;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.model.VideoInfoAndAd;
import com.calnelio.video.module.detail.data.DetailDataHolder;
import com.calnelio.video.module.home.adapter.VideoInfoAdapter;
import com.calnelio.video.module.home.videolist.HomeFragment;
import com.calnelio.video.presenter.VideoPresenter;
import com.calnelio.video.presenter.contract.video.VideoListView;
import com.calnelio.video.presenter.contract.video.VideoPresenterBinder;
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

public class VideoListFragment extends BaseLazyFragment implements View.OnClickListener,
        AdLoader.AdListener, VideoListView {

    /**
     * Stores the category and the pullRefresh flag under the keys that onCreate reads back.
     * onCreate needs these arguments, so instances should be built here.
     */
    public static VideoListFragment newInstance(CategoryInfo categoryInfo, boolean pullRefresh) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("category", categoryInfo);
        bundle.putBoolean("pullRefresh", pullRefresh);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Before onViewReady has found the refresh layout this only logs. Otherwise it starts the
     * layout's refresh, whose listener fetches with lazyLoad(true) unless the player is full
     * screen or a fetch is already running.
     */
    public void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
        Log.d("VideoFragment", "执行了autoRefresh");
    }

    private FunLoadingStateView loadingStateView;
    private FunRecycleView recyclerView;
    private LinearLayoutManager layoutManager;
    private FunRefreshLayout refreshLayout;
    private VideoInfoAdapter adapter;
    private CategoryInfo category;
    private boolean pullRefresh;
    public VideoPresenterBinder presenter;
    /**
     * lazyLoad sets this and either list callback clears it. The refresh and load-more listeners
     * close their indicators instead of fetching while it is true, so a pull does not start a
     * second request.
     */
    private boolean isFetching = false;
    private AdLoader adLoader;

    /**
     * These page counters go with each list request. currentPage starts at 1, or at the saved page
     * if it was saved today. readPage starts at its saved value clamped to at least 1 and wraps
     * back to 1 once it passes totalPage.
     */
    private int currentPage = 1;
    private int totalPage;
    private int readPage = 1;
    /**
     * Holds the video whose URL was last requested or that is playing; null means none. The
     * delayed start in playVideo, onInfo and onCompletion all recheck it, so setting it to null
     * cancels a play that is still on its way.
     */
    private volatile VideoInfo currentVideoInfo = null;
    /**
     * This main-thread handler runs the deferred start in playVideo and the once-a-second
     * progressUpdater loop.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * floatContainer is the one overlay holding the player for whichever row plays.
     * currentPlayArea is the row view it covers, which is hidden and made unclickable while it is
     * covered.
     */
    private RelativeLayout floatContainer;
    private ProgressBar progressBar;
    private ImageView playerMaskView;
    private View currentPlayArea;

    /**
     * Holds the ad views from AdLoader and a rotating index into them. The list is null until
     * onAdsLoaded, so insertAds adds nothing to pages fetched before then.
     */
    private List<NativeExpressADView> nativeAdViews;
    private int adIndex = 0;
    /**
     * Backs the adapter and holds video rows and ad rows together, so indexes here count ad rows
     * too.
     */
    private ArrayList<VideoInfoAndAd> videoInfoList = new ArrayList<>();
    private int collapsedHeight;
    /**
     * Holds the translation of floatContainer when the current scroll began. While the container
     * follows the list it sits at this value plus moveDeltaY.
     */
    private float savedTranslationY;
    private int firstVisiblePosition; // 首部item位置
    private int lastVisiblePosition; // 尾部item位置
    private int visibleItemCount; // 可视的item数量
    /**
     * Reset to 0 whenever scrolling stops or a video keeps playing through autoPlayVideo, so it
     * measures only the scroll since that baseline.
     */
    private int totalDy; // recyclerView滚动的总距离
    private int scrollState; // 滚动代表flag
    /**
     * Only the nullness of this parent is checked; the pager itself is reached through the static
     * HomeFragment.viewPager.
     */
    private HomeFragment homeFragment;
    /**
     * Added to savedTranslationY to place the container. It holds the negated totalDy while the
     * list scrolls and the header offset while the list is pulled. For example, a baseline of 400
     * and 150 px scrolled up give a translation of 250.
     */
    private float moveDeltaY; // 移动距离
    private int moveFlag; // 移动flag
    /**
     * A tap on a play area sets this to 1, and every onScrolled call sets it back to 0.
     */
    private int clickPlayFlag;
    /**
     * A value of 1 tells the next autoPlayVideo call to start the first visible row; it is set
     * after a row is scrolled into place or a video ends. A value of 0 means the current video
     * should keep playing.
     */
    private int autoPlayComplete;  //自动播放完毕
    /**
     * onScrolled sets this when the list scrolls up and clears it when the list scrolls down.
     * autoPlayVideo starts nothing while it is 0.
     */
    private int autoPlayEnabledFlag = 1; // 是否自动播放的标志
    /**
     * Starts at 0, which keeps autoPlayVideo idle until some other code sets a nonzero value.
     */
    public int parentAutoPlay = 0; // 控制是否自动播放的标志
    private int containerHeight;
    private int floatContainerTotalHeight; // 小窗口总高度
    private ShareDialog shareDialog; // 分享的dialog
    private int screenHeight;
    private int videoWidth;
    private int videoHeight;
    public VideoPlayerView videoPlayerView;
    private View videoLoadingView;

    /**
     * Looks up the row holding the event's video by id with a linear scan. Events with source 0
     * are ignored, and so is a video that is not in the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteEvent event) {
        if (event == null || event.source == 0) {
            return;
        }
        int position = -1;
        for (int idx = 0; idx < videoInfoList.size(); idx++) {
            VideoInfo videoInfo = videoInfoList.get(idx);
            if (videoInfo.getId() == event.videoInfo.getId()) {
                position = idx;
                break;
            }
        }
        if (position == -1) {
            return;
        }
    }

    /**
     * Listens for the system broadcast sent when system dialogs close, which carries the home-key
     * reason. onDestroy unregisters it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getActivity().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collapsedHeight = DensityUtils.dp2px(getActivity(), 202);
        // getParentFragment must return a HomeFragment or null, or this cast throws.
        homeFragment = (HomeFragment) getParentFragment();
        // Registers for FavoriteEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The arguments must be those built by newInstance, and category must be set before
        // initPage reads its id.
        Bundle bundle = getArguments();
        category = (CategoryInfo) bundle.getSerializable("category");
        pullRefresh = bundle.getBoolean("pullRefresh");

        initPage();
        String postId = KeyManager.getGDTChannelId();
        Log.d("funvideo", "postId=====" + postId);
        // Ads load only when a channel id is configured. Without one, nativeAdViews stays null and
        // insertAds adds nothing.
        if (!TextUtils.isEmpty(postId)) {
            adLoader = new AdLoader(getActivity(), postId, this);
            adLoader.loadAd();
        }

    }

    protected void initPage() {
        // Restores the per-category page state that showVideoListSuccess saves.
        PageInfo pageBean = DatabaseManager.getInstance().getPageInfo(category.getCategory_id());
        readPage = pageBean.getReadPage();
        Log.d("FunVideo", "initPage1,mReadPage,mReadPage=====" + readPage);
        if (readPage <= 0) {
            readPage = 1;
        }
        // The saved page is reused only if its stored date, a number string, falls today; an old
        // or empty date restarts at page 1. For example, page 5 saved yesterday gives currentPage
        // 1, while readPage keeps its saved value. A date that is not a number makes parseLong
        // throw.
        if (!TextUtils.isEmpty(pageBean.getDate())) {
            if (DateUtils.isToday(Long.parseLong(pageBean.getDate()))) {
                currentPage = pageBean.getPage();
            } else
                currentPage = 1;
        } else
            currentPage = 1;
        Log.d("FunVideo", "initPage1,mCurrentPage,mCurrentPage=====" + currentPage);
        LogUtils.log("FunVideo", "get video page by category id:" + category.getCategory_id() + "--- init page:" + currentPage);
    }

    @Override
    protected boolean shouldLoad() {
        // With pullRefresh set, the first call always loads, clears the flag so later calls use
        // the usual rule, and stops inline playback. Otherwise it loads only while the list is
        // empty and the base class allows it.
        boolean load = false;
        if (pullRefresh) {
            Log.d("VideoFragment", "执行了checkEnableFetchData");
            load = true;
            pullRefresh = false;
            stopPlaybackImmediately();
        } else {
            Log.d("FunVideo", "checkEnableFetchData111,结果是===" + (videoInfoList.size() <= 0));
            Log.d("FunVideo", "checkEnableFetchData111,结果是===" + super.shouldLoad());
            load = videoInfoList.size() <= 0 && super.shouldLoad();
        }
        return load;
    }

    /**
     * Each page keeps its own controller. setupPlayerController hides and replaces the one it
     * built last.
     */
    private VideoController playerController;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        // Creates the presenter for this view. Later requests go through the presenter field that
        // setBinder assigns.
        new VideoPresenter(this, getActivity()).bind(view);
        loadingStateView = view.findViewById(R.id.loading_state_view);
        recyclerView = view.findViewById(R.id.fun_recycleView);
        refreshLayout = view.findViewById(R.id.fun_refreshLayout);
        // In full screen, load more only closes both indicators. Otherwise it appends the next
        // page unless a fetch is already running.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (playerControl.isFullScreen()) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else {
                    if (!isFetching) {
                        lazyLoad(false);
                        Log.d("videofragment", "执行了fetchData---false---onLoadMore");
                    } else {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                }
            }
        });
        // While the header is pulled or released, its offset becomes moveDeltaY, so a visible
        // floating player moves down together with the list content.
        refreshLayout.setFunRefreshListener(new FunRefreshLayout.RefreshListener() {
            @Override
            public void onPulling(float percent, int offset, int headerHeight, int extendHeight) {
                moveDeltaY = offset;
                moveFloatContainerWithScroll();
            }

            @Override
            public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {
                moveDeltaY = offset;
                moveFloatContainerWithScroll();
            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

            }
        });
        // Uses the same guards as load more, but lazyLoad(true) makes the returned rows go to the
        // top of the list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (playerControl.isFullScreen()) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    Log.d("videoFragment", "执行了onRefresh");
                } else {
                    if (!isFetching) {
                        Log.d("videofragment", "执行了fetchData---false---onRefresh");
                        recyclerView.smoothScrollBy(0, 0);
                        lazyLoad(true);
                    } else {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                }
            }
        });
        floatContainer = view.findViewById(R.id.layout_float_video_container);
        containerHeight = floatContainer.getHeight();
        floatContainerTotalHeight = floatContainer.getHeight() + DensityUtils.dp2px(getActivity(), 36);
        screenHeight = ScreenUtils.getScreenY();
        videoPlayerView = view.findViewById(R.id.video_player_view);
        // The player starts in small-screen mode inside the floating container.
        videoPlayerView.setIsSmallScreen(true);
        videoLoadingView = view.findViewById(R.id.video_progress_loading);
        progressBar = view.findViewById(R.id.video_progress_bar);
        playerMaskView = view.findViewById(R.id.video_player_mask);
        // These callbacks drive the container's state. Prepared starts playback and shows the
        // container, player, loading view and mask; the first frame hides the loading view and
        // mask; completion and error hide the container and hand the row back.
        videoPlayerView.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoPlayerView.start();
                floatContainer.setVisibility(View.VISIBLE);
                videoPlayerView.setVisibility(View.VISIBLE);
                videoLoadingView.setVisibility(View.VISIBLE);
                playerMaskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restores the row, forces portrait and puts the container back at zero
                // translation before the next row is picked.
                if (currentPlayArea != null) {
                    currentPlayArea.setClickable(true);
                }
                floatContainer.setVisibility(View.INVISIBLE);
                currentPlayArea.setVisibility(View.VISIBLE);

                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewTranslator.of(floatContainer).translateY(0.0f);
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(progressUpdater);
                // A video dropped while it played (a later tap's URL failed) has no next row.
                if (currentVideoInfo == null) {
                    return;
                }
                // The next row is the one after the current video, skipping one ad row, which is
                // recognised by a null share image URL. That row is jumped to the top and
                // autoPlayComplete becomes 1. The layout pass then makes RecyclerView call
                // onScrolled with zero distance, which runs autoPlayVideo to play the row when
                // auto play is allowed. For example, a current video at first visible row 4 with
                // row 5 an ad gives row 6.
                if (layoutManager.findFirstVisibleItemPosition() != RecyclerView.NO_POSITION) {
                    Log.d("videofragment", "执行了onCompletion");
                    int currentPosition = layoutManager.findFirstVisibleItemPosition();
                    Log.d("videofragment", "执行了onCompletion,现在播放的是>>>>>>>>>>>>>" + currentPosition);
                    VideoInfo currentInfo = adapter.getVideoInfo(currentPosition);
                    // When the current video is the first visible row, the next row is counted
                    // from that row; otherwise it is counted from the position stored on the
                    // video.
                    if (currentVideoInfo.getId() == currentInfo.getId()) {
                        Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>是第一条");
                        currentPosition = layoutManager.findFirstVisibleItemPosition() + 1;
                        // After the last row nothing follows, and no row past the end is read.
                        if (videoInfoList.size() <= currentPosition) {
                            return;
                        }
                        VideoInfo infoNext = adapter.getVideoInfo(currentPosition);

                        if (infoNext.getShareImagUrl() == null) {
                            Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>下一条是广告");
                            currentPosition = layoutManager.findFirstVisibleItemPosition() + 2;
                        } else {
                            Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>下一条不是广告");
                            currentPosition = layoutManager.findFirstVisibleItemPosition() + 1;
                        }
                        // Both branches make the same jump; whether the target is on screen only
                        // changes the log.
                        if (videoInfoList.size() > currentPosition) {
                            if (currentPosition <= layoutManager.findLastVisibleItemPosition()) {
                                Log.d("videofragment", "执行了onCompletion,还在屏幕内=====>>>>>>>>>>>>>");
                                layoutManager.scrollToPositionWithOffset(currentPosition, 0);
                                Log.d("videofragment", "执行了onCompletion,将要移动到position=====>>>>>>>>>>>>>" + currentPosition);
                                autoPlayComplete = 1;
                            } else {
                                Log.d("videofragment", "执行了onCompletion,在屏幕外边=====>>>>>>>>>>>>>");
                                layoutManager.scrollToPositionWithOffset(currentPosition, 0);
                                Log.d("videofragment", "执行了onCompletion,将要移动到position=====>>>>>>>>>>>>>" + currentPosition + 2);
                                autoPlayComplete = 1;                            }
                        }
                    } else {
                        Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>不是第一条");
                        int adDefaultHeight = DensityUtils.dp2px(getActivity(), 238);

                        currentPosition = currentVideoInfo.getPosition();
                        Log.d("videofragment", "执行了onCompletion,现在播放的是>>>>>>>>>>>>>" + currentPosition);
                        // A current video in the last row has no next row, so nothing is
                        // scheduled.
                        if (videoInfoList.size() <= currentPosition + 1) {
                            return;
                        }
                        VideoInfo nextInfo = adapter.getVideoInfo(currentPosition + 1);
                        if (nextInfo.getShareImagUrl() == null) {
                            Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>下一条是广告");
                            currentPosition = currentVideoInfo.getPosition() + 2;
                        } else {
                            Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>不是第一条，下一条不是广告");
                            currentPosition = currentVideoInfo.getPosition() + 1;
                        }

                        Log.d("videofragment", "执行了onCompletion，现在所在位置=====>>>>>>>>>>>>>" + currentVideoInfo.getPosition());
                        Log.d("videofragment", "执行了onCompletion，应该移动到=====>>>>>>>>>>>>>" + currentPosition);

                        if (videoInfoList.size() > currentPosition) {
                            if (currentPosition <= layoutManager.findLastVisibleItemPosition()) {
                                Log.d("videofragment", "执行了onCompletion,还在屏幕内=====>>>>>>>>>>>>>");
                                layoutManager.scrollToPositionWithOffset(currentPosition, 0);
                                Log.d("videofragment", "执行了onCompletion,将要移动到position=====>>>>>>>>>>>>>" + currentPosition + 2);
                                autoPlayComplete = 1;
                            } else {
                                Log.d("videofragment", "执行了onCompletion,在屏幕外边=====>>>>>>>>>>>>>");
                                layoutManager.scrollToPositionWithOffset(currentPosition, 0);
                                Log.d("videofragment", "执行了onCompletion,将要移动到position=====>>>>>>>>>>>>>" + currentPosition + 2);
                                autoPlayComplete = 1;

                            }
                        }
                    }
                }
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Forces portrait and returns the row and container to their idle state, leaving
                // currentVideoInfo set.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (currentPlayArea != null) {
                    currentPlayArea.setClickable(true);
                    currentPlayArea.setVisibility(View.VISIBLE);
                }
                floatContainer.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
                handler.removeCallbacks(progressUpdater);
                return true;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Once the first frame renders, the progress bar and its update loop start, the
                // mask is hidden and a fresh controller is built for the current title. A video
                // dropped before its first frame (its or a later tap's URL failed) stops, as one
                // dropped before its start does.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && currentVideoInfo == null) {
                    stopPlaybackImmediately();
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    progressBar.setVisibility(View.VISIBLE);
                    handler.post(progressUpdater);
                    videoPlayerView.setVisibility(View.VISIBLE);
                    videoLoadingView.setVisibility(View.GONE);
                    playerMaskView.setVisibility(View.GONE);
                    setupPlayerController();
                    playerController.show();
                    playerController.setTitle(currentVideoInfo.getTitle());
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    videoLoadingView.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    videoLoadingView.setVisibility(View.GONE);
                }
                return false;
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoInfoAdapter(this, this, videoInfoList);
        recyclerView.setAdapter(adapter);
        // 加载数据
        if (videoInfoList.size() <= 0) {
            // The loading state shows only while no rows exist.
            loadingStateView.setState(LoadingState.LOADING, "");
            loadingStateView.setVisibility(View.VISIBLE);
        } else {
            loadingStateView.setVisibility(View.GONE);
        }

        RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The container's current translation
                // becomes the new baseline and totalDy restarts, so later scroll distances are
                // measured from here.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("VideoFragment", "\u6eda\u52a8\u72b6\u6001-----------------------\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u505c\u6b62\u4e86\u6eda\u52a8");
                    // 记录开始位置
                    savedTranslationY = floatContainer.getTranslationY();
                    totalDy = 0;
                    Log.d("VideoFragment", "自动播放 mOriginalHeight=====---->---->---->---->---->---->---->---->" + savedTranslationY);
                    // Once scrolling stops, autoPlayVideo decides whether to keep, start or skip
                    // playback.
                    autoPlayVideo(recyclerView);

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                clickPlayFlag = 0;

                if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING || dy != 0) {
                    Log.d("VideoFragment", "\u6b63\u5728\u6ed1\u52a8\u4e2d\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                    // Without a network, playback stops on each scroll callback and nothing else
                    // runs.
                    if (!NetworkUtils.isConnected()) {
                        Log.d("VideoFragment", "没网放不了");
                        stopPlaybackImmediately();
                        return;
                    } else {
                        Log.d("VideoFragment", "recyclerView滚动距离---->x===" + dx + "-----y===" + dy);
                        Log.d("VideoFragment", "FirstVisibleItemPosition" + layoutManager.findFirstVisibleItemPosition());
                        Log.d("VideoFragment", "LastVisibleItemPosition" + layoutManager.findLastVisibleItemPosition());


                        // In full screen the list is not tracked. Otherwise a zero-distance
                        // callback, which RecyclerView sends after a layout such as a jump to a
                        // row, triggers auto play, and each move shifts the container by the
                        // negated total. For example, a baseline of 300 and 120 px scrolled up
                        // give a translation of 180.
                        if (!playerControl.isFullScreen()) {
                            if (dy == 0 && clickPlayFlag == 0) {
                                Log.d("VideoFragment", "onScrolled方法滑动距离为0，执行了自动播放");
                                autoPlayVideo(recyclerView);
                            }

                            totalDy = totalDy + dy;
                            Log.d("videoFragment", "dy" + dy);
                            Log.d("videoFragment", "totalDy---->---->---->---->---->---->---->---->" + totalDy);

                            moveDeltaY = -totalDy;
                            Log.d("videoFragment", "mMoveDeltaY---->---->---->---->---->---->---->---->" + moveDeltaY);

                            moveFloatContainerWithScroll();


                            // With nothing playing, direction alone decides: scrolling up enables
                            // auto play and scrolling down disables it.
                            if (currentVideoInfo == null) {
                                if (dy > 0) {// 上滑动
                                    autoPlayEnabledFlag = 1;
                                    Log.d("videoFragment", "自动播放2");
                                } else if (dy < 0) {// 下滑动
                                    autoPlayEnabledFlag = 0;
                                }

                            } else {
                                Log.d("videoFragment", "执行了onScrolled,mCurrentPlayVideoInfo不为空");
                                // If the playing row leaves the visible range, playback stops.
                                // Leaving above enables auto play for the row now on top; leaving
                                // below disables it.
                                int position = currentVideoInfo.getPosition();
                                if (position < layoutManager.findFirstVisibleItemPosition()) {// 上滑动
                                    stopPlaybackImmediately();
                                    autoPlayEnabledFlag = 1;
                                    Log.d("videoFragment", "自动播放");
                                }
                                if (position > layoutManager.findLastVisibleItemPosition()) {// 下滑动
                                    stopPlaybackImmediately();
                                    autoPlayEnabledFlag = 0;
                                    Log.d("videoFragment", "不自动播放");
                                }

                                Log.d("videoFragment", "position" + position);
                                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                                visibleItemCount = (lastVisiblePosition - firstVisiblePosition);
                                Log.d("VideoFragment", "第一个===" + firstVisiblePosition + "-----第二个===" + lastVisiblePosition + "可显示总数--->" + visibleItemCount);

                            }

                        }

                    }
                }
            }
        };

        recyclerView.addOnScrollListener(mOnScrollListener);
    }

    /**
     * Watches for the home key by reading the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS. Both
     * the landscape and the portrait branch only log.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                Log.d("videoFragment", "reason======" + reason);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    Log.d("videoFragment", "按下了Home键");
                    //按了home键

                    if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {


                        Log.d("videoFragment", "按下了Home键,保持全屏");
                        Log.d("videoFragment", "按下了Home键,保持全屏,mVideoHeight====" + videoHeight + "mVideoWidth===" + videoWidth);

                    } else {
                        Log.d("videoFragment", "按下了Home键,切换竖屏");
                    }
                }

            }
        }
    };

    /**
     * 自动播放列表中可见的视频
     */
    private void autoPlayVideo(RecyclerView recyclerView) {
        // Auto play runs only if the stored setting is not NO, the network is up,
        // autoPlayEnabledFlag and parentAutoPlay are both nonzero, and rows are laid out.
        if (SharedPrefs.getInstance().getString("ISAUTOPLAY", "") != null && !SharedPrefs.getInstance().getString("ISAUTOPLAY", "").equals("NO")) {
            if (!NetworkUtils.isConnected()) {
                Log.d("VideoFragment", "没网放不了");
                return;
            } else if (autoPlayEnabledFlag == 0) {
                Log.d("VideoFragment", "执行了autoPlayVideo,autoPlay===0不自动播放");
            } else if (parentAutoPlay == 0) {
                Log.d("VideoFragment", "由父类控制是否自动播放,不自动播放");
            } else {
                Log.d("VideoFragment", "执行了autoPlayVideo");
                Log.d("VideoFragment", "FirstVisibleItemPosition" + layoutManager.findFirstVisibleItemPosition());
                Log.d("VideoFragment", "LastVisibleItemPosition" + layoutManager.findLastVisibleItemPosition());

                // NO_POSITION means no rows are laid out yet, so there is nothing to play.
                if (layoutManager.findFirstVisibleItemPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // With a video current, autoPlayComplete 0 keeps it playing, while 1 plays the
                // first visible row unless that row is an ad.
                if (currentVideoInfo != null) {
                    Log.d("VideoFragment", "执行了autoPlayVideo,mCurrentPlayVideoInfo不为空");
                    Log.d("VideoFragment", "执行了autoPlayVideo,isAutoPlayComplate===" + autoPlayComplete);

                    if (autoPlayComplete == 0) {
                        Log.d("VideoFragment", "执行了autoPlayVideo,有视频正在播放" + currentVideoInfo.getTitle());
                        // Zeroing both offsets leaves the container where it is, and the next
                        // scroll is measured from zero.
                        moveDeltaY = 0;
                        totalDy = 0;
                    } else if (autoPlayComplete == 1) {
                        int position = layoutManager.findFirstVisibleItemPosition();
                        autoPlayComplete = 1;
                        Log.d("VideoFragment", "执行了autoPlayVideo,将要播放的position==" + position);
                        VideoInfo videoInfo = adapter.getVideoInfo(position);
                        // A video row is aligned to the top and its URL requested, and the flag
                        // drops to 0. An ad row leaves the flag at 1, so the next call tries
                        // again.
                        if (videoInfo.getShareImagUrl() != null) {
                            layoutManager.scrollToPositionWithOffset(position, 0);
                            currentVideoInfo = videoInfo;
                            presenter.requestPlayUrl(videoInfo, videoPlayerView);
                            Log.d("VideoFragment", "执行了autoPlayVideo,不是广告===============");
                            autoPlayComplete = 0;

                        }

                    }

                } else {
                    // With no video current, the first visible row is the candidate.
                    int position = layoutManager.findFirstVisibleItemPosition();
                    VideoInfo videoInfo = adapter.getVideoInfo(position);
                    int adDefaultHeight = DensityUtils.dp2px(getActivity(), 238);

                    if (videoInfo.getShareImagUrl() == null) {
                        Log.d("VideoFragment", "如果是广告");
                        Log.d("VideoFragment", "如果是广告,mOriginalHeight==============" + savedTranslationY);
                        Log.d("VideoFragment", "如果是广告,mMoveDeltaY==============" + moveDeltaY);
                        return;

                    } else {
                        Log.d("VideoFragment", "不是广告");
                        Log.d("VideoFragment", "现在的position" + position);
                        Log.d("VideoFragment", "adHeight---->---->---->---->---->---->---->" + adDefaultHeight);
                        int top;
                        // All three branches make the same jump and set the flag to 1, and the
                        // code after them sets it back to 0.
                        if (recyclerView.getChildAt(position) != null) {
                            top = recyclerView.getChildAt(position).getTop();
                            Log.d("VideoFragment", "Top\u4e3a---->---->---->---->---->---->---->---->---->---->" + top);
                            if (top >= 0) {
                                layoutManager.scrollToPositionWithOffset(position, 0);
                                autoPlayComplete = 1;
                            } else {
                                layoutManager.scrollToPositionWithOffset(position, 0);
                                autoPlayComplete = 1;

                            }

                        } else {
                            Log.d("VideoFragment", "---->---->---->---->---->---->---->拿不到TOP");
                            layoutManager.scrollToPositionWithOffset(position, 0);
                            autoPlayComplete = 1;

                        }

                    }

                    Log.d("VideoFragment", "mCurrentPlayVideoInfo为空");
                    Log.d("VideoFragment", "为null时currentPosition" + position);
                    Log.d("VideoFragment", "currentPosition" + position);
                    // Blocks the calling thread for 20 ms before the play request.
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // With no current video, the first visible row is chosen and its play URL
                    // requested; an ad row starts nothing. The flag goes back to 0 until that
                    // playback completes.
                    currentVideoInfo = videoInfo;
                    presenter.requestPlayUrl(videoInfo, videoPlayerView);
                    autoPlayComplete = 0;

                    Log.d("VideoFragment", "执行了autoPlayVideo,将要播放videoID===" + videoInfo.getId());

                }

            }
        } else {
            Log.d("VideoFragment", "按钮关了，放不了");
        }
    }

    private void setupPlayerController() {
        if (null != playerController) {
            playerController.hide();
            playerController = null;
        }
        // The new controller drives playback through playerControl and is built into
        // floatContainer. It takes the current title, so currentVideoInfo must not be null here.
        playerController = new VideoController.Builder(getActivity(), playerControl, recyclerView)
                .setTitle(currentVideoInfo.getTitle())
                .setVideoView(videoPlayerView)
                .canControlVolume(true)
                .canControlBrightness(true)
                .canSeekVideo(true)
                .setBackIcon(R.drawable.video_top_back)
                .setPauseIcon(R.drawable.ic_media_pause)
                .setPlayIcon(R.drawable.ic_media_play)
                .setFullScreenIcon(R.drawable.ic_media_fullscreen_stretch)
                .build(floatContainer);
    }


    /**
     * Pauses the player and, unless in landscape, releases it and hands the row back.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("videofragment", "执行了onStop");
        if (videoPlayerView != null) {
            videoPlayerView.pause();
        }
        stopPlaybackImmediately();
    }


    /**
     * Stops playback directly, then again through onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayerView != null) {
            videoPlayerView.pause();
        }
        Log.d("videofragment", "执行了onPause");
        stopPlaybackImmediately();
        onStop();
    }

    /**
     * Rebinds every row when the list is not empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("VideoFragment", "执行了onResume");
        if (videoInfoList != null && videoInfoList.size() > 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * In landscape this only logs, so full-screen playback survives scrolls, pauses and reloads.
     * In portrait it clears currentVideoInfo, hands the row back, hides the container, loading
     * view and player, and releases the player. It needs the views from onViewReady and an
     * attached activity.
     */
    public void stopPlaybackImmediately() {
        LogUtils.log("FunVideo", "----stopPlaybackImmediately----");
        Log.d("VideoFragment", "清空了mCurrentPlayVideoInfo");
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            Log.d("VideoFragment", "stopPlaybackImmediately，现在是全屏");
        } else {
            Log.d("VideoFragment", "stopPlaybackImmediately，现在是非非非非非非非全屏");
            currentVideoInfo = null;
            if (currentPlayArea != null) {
                currentPlayArea.setClickable(true);
            }
            floatContainer.setVisibility(View.INVISIBLE);
            if (currentPlayArea != null) {
                currentPlayArea.setVisibility(View.VISIBLE);
            }
            videoLoadingView.setVisibility(View.GONE);
            videoPlayerView.setVisibility(View.INVISIBLE);
            videoPlayerView.release();
        }
    }

    /**
     * Acts only once both the container and a controller exist. Portrait restores the container's
     * normal height at its saved translation and turns list scrolling back on. Landscape stretches
     * the container to the screen at zero translation, sets the window full screen and locks list
     * scrolling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (floatContainer != null && playerController != null) {
            ViewGroup.LayoutParams params = floatContainer.getLayoutParams();

            playerController.hide();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.height = (int) getResources().getDimension(R.dimen.video_height);
                params.width = ScreenUtils.getScreenX();
                ViewTranslator.of(floatContainer).translateY(savedTranslationY);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                recyclerView.setEnableScroll(true);
            } else {
                params.height = ScreenUtils.getScreenY();
                params.width = ScreenUtils.getScreenX();
                ViewTranslator.of(floatContainer).translateY(0);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                recyclerView.setEnableScroll(false);
            }
            floatContainer.setLayoutParams(params);
            super.onConfigurationChanged(newConfig);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Undoes the registrations made in onAttach and onCreate, ends the progress loop and releases
     * the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        getActivity().unregisterReceiver(homeKeyReceiver);
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(progressUpdater);
        if(videoPlayerView != null){
            videoPlayerView.release();
        }
        // Drops this page's controller.
        playerController = null;
    }

    /**
     * Progress is computed per mille. For example, 30 s played of 120 s gives 1000 × 30000 /
     * 120000 = 250, and a 40% buffer gives 400. The long multiply keeps large positions such as
     * 3,000,000 ms from overflowing int. The loop reposts itself every second and ends when the
     * controller is gone or the duration is 0.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playerController == null || playerControl == null) return;
            if (playerController.isShowing()) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            int currentPosition = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();
            if (duration == 0) return;

            long pos = 1000L * currentPosition / duration;
            int bufferPercent = playerControl.getBufferPercentage() * 10;
            progressBar.setProgress((int) pos);
            progressBar.setSecondaryProgress(bufferPercent);
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * 控制器接口
     */
    private VideoController.PlayerControl playerControl = new VideoController.PlayerControl() {
        // Connects the controller to videoPlayerView; most calls pass straight through.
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

        // Full screen here means a requested landscape orientation, not the actual one. Each call
        // also has side effects: landscape focuses the container and passes false to the pager's
        // setReceiveTouchEvent, and portrait passes true. Callers such as the refresh listeners
        // therefore change that state just by asking.
        @Override
        public boolean isFullScreen() {
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                floatContainer.setFocusable(true);
                floatContainer.requestFocus();
                floatContainer.setFocusableInTouchMode(true);
                floatContainer.requestFocusFromTouch();
                if (homeFragment != null) {
                    HomeFragment.viewPager.setReceiveTouchEvent(false);
                }
            } else {
                if (homeFragment != null) {
                    HomeFragment.viewPager.setReceiveTouchEvent(true);
                    recyclerView.smoothScrollBy(0, 0);
                }
            }
            return getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        @Override
        public void toggleFullScreen() {
            if (isFullScreen()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Sensor landscape allows either landscape side; below API 9, plain landscape is
                // used instead.
                int flag = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    flag = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }

                getActivity().setRequestedOrientation(flag);
            }
        }

        @Override
        public void exitFullScreen() {
            if (isFullScreen()) {
                Log.d("videofragment", "\u9000\u51fa\u65f6\u5982\u679c\u662f\u5168\u5c4f3333333333333333333333");
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };

    /**
     * Row views carry their VideoInfo as the tag, and a view without one does nothing. The view id
     * picks play, share, favorite or detail.
     */
    @Override
    public void onClick(View view) {
        VideoInfo videoInfo = (VideoInfo) view.getTag();
        if(videoInfo != null){
            int id = view.getId();
            if(id == R.id.rl_playContainer){
                playVideoOnClick(videoInfo,view);
            }else if(id == R.id.iv_share){
                showShareDialog(videoInfo,view);
            }else if(id == R.id.btn_favorite){
                toggleFavorite(videoInfo,view);
            }else if(id == R.id.rl_bottom){
                Log.d("FunVideo", "点击了rl_bottom");
                // Hands the adapter to the detail screen's shared holder before navigating.
                DetailDataHolder.getInstance().setHomeAdapter(adapter);
                // The detail screen opens at the inline player's position when it plays this
                // video, else at the start, and inline playback stops afterwards.
                VideoDetailNavigator.open(getActivity(), videoInfo.getId(), currentVideoInfo != null && currentVideoInfo.getId() == videoInfo.getId() ? playerControl.getCurrentPosition() : 0);
                stopPlaybackImmediately();
            }
        }
    }

    /**
     * 点击了播放按钮
     */
    protected void playVideoOnClick(VideoInfo videoInfo,View view) {
        Log.d("VideoFragment", "执行了onClickPlayVideoView");
        // Tapping the video that is already current does nothing. Any other video becomes current,
        // and its URL is requested with the tapped view as the area to play over.
        clickPlayFlag = 1;
        if (currentVideoInfo != null && currentVideoInfo.getId() == videoInfo.getId()) {
            Log.d("VideoFragment", "onClickPlayVideoView==mCurrentPlayVideoInfo不为空");
        } else {
            currentVideoInfo = videoInfo;
            presenter.requestPlayUrl(videoInfo, view);

            Log.d("VideoFragment", "view==" + view);
        }
    }

    protected void showShareDialog(VideoInfo videoInfo,View view) {
        // Builds a new dialog per tap; the field keeps the latest one so onDestroy can dismiss it.
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setShareData(new ShareDialog.ShareData(videoInfo.getShareTitle(),
                videoInfo.getShareContent(), videoInfo.getShareImagUrl(), videoInfo.getShareUrl()));
        shareDialog.show();
    }

    /**
     * 切换收藏状态
     */
    protected void toggleFavorite(VideoInfo videoInfo,View view) {
        // Looks up the row's holder by the position stored on the video, so the favorite icon and
        // count can be restyled directly.
        VideoInfoAdapter.ViewHolder holder = (VideoInfoAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(videoInfo.getPosition());
        Log.d("FunVideo","当前点击的是第"+videoInfo.getPosition()+"个item");
        if (videoInfo.isFavorite()) {
            /**
             * 取消收藏
             */
            long unFavoriteResult = DatabaseManager.getInstance().removeFavorite(videoInfo.getId());
            // Only a positive database result counts as success. Only then do the flag, icon,
            // count text and event change; on failure everything stays as it was.
            if (unFavoriteResult > 0) {
                videoInfo.setFavorite(false);
                holder.favoriteIcon.setImageResource(R.mipmap.icon_video_collect_normal);
                holder.favoriteCount.setTextColor(0xFF999999);
                holder.favoriteCount.setText("0");
                EventBus.getDefault().post(new FavoriteEvent(videoInfo, false, 0));
            }
        } else {
            long favoriteResult = DatabaseManager.getInstance().addFavorite(videoInfo.getId(), JSON.toJSONString(videoInfo));
            if (favoriteResult > 0) {
                SharedPrefs.getInstance().putString("NEWFAVOR", "YES");
                videoInfo.setFavorite(true);
                holder.favoriteIcon.setImageResource(R.mipmap.icon_video_collect_pressed);
                holder.favoriteCount.setTextColor(0xFFF44336);
                holder.favoriteCount.setText("1");
                EventBus.getDefault().post(new FavoriteEvent(videoInfo, true, 0));
            }
        }
    }

    @Override
    protected void lazyLoad(boolean isRefreshing) {
        if (videoInfoList.size() <= 0) {
            loadingStateView.setState(LoadingState.LOADING, "");
            loadingStateView.setVisibility(View.VISIBLE);
        } else {
            loadingStateView.setVisibility(View.GONE);
            Log.d("VideoFragment", "执行了fetchData");
        }
        // isFetching is set before the request, and either list callback clears it.
        isFetching = true;
        presenter.loadVideoList(isRefreshing, category.getCategory_id(), -1, currentPage, readPage);
        Log.d("VideoFragment", "执行了fetchData,mCurrentPage===" + currentPage);
        Log.d("VideoFragment", "执行了fetchData,111111111111" + readPage);
        Log.d("VideoFragment", "执行了fetchData,mReadPage===" + readPage);
    }

    /**
     * 设置Binder
     */
    @Override
    public void setBinder(VideoPresenterBinder binder) {
        // Stores the presenter that every load and play request uses.
        this.presenter = binder;
    }

    /**
     * 显示列表
     */
    @Override
    public void showVideoListSuccess(boolean isRefresh, int totalPage, List<VideoInfo> videoInfoList) {
        // The totalPage from this response bounds where readPage wraps.
        this.totalPage = totalPage;
        // The empty and no-data states are decided only while nothing is shown yet. An empty
        // response in that case shows no-data, ends the fetch and returns before any merge.
        if (this.videoInfoList.size() <= 0) {
            if (videoInfoList.size() <= 0) {
                loadingStateView.setState(LoadingState.NO_DATA, "");
                loadingStateView.setVisibility(View.VISIBLE);
                isFetching = false;
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                return;
            }
            loadingStateView.setState(LoadingState.SUCCESS, "");
            loadingStateView.setVisibility(View.GONE);
        }

        // A non-empty page saves the counters it was requested with, then advances both, and
        // readPage wraps to 1 once it passes totalPage. For example, totalPage 3 and readPage 3
        // save 3, then readPage goes to 4 and becomes 1.
        if (null != videoInfoList && videoInfoList.size() > 0) {
            LogUtils.log("FunVideo", "showVideoListSuccess mCurrentPage:" + currentPage + "----mReadPage:" + readPage);
            DatabaseManager.getInstance().savePageInfo(new PageInfo(category.getCategory_id(), currentPage, readPage));
            currentPage++;
            readPage++;
            if (readPage > this.totalPage) {
                readPage = 1;
            }
        }


        // Playback stops before the rows change. New rows become type 0 rows, ads are inserted
        // among them, and they go to the top on refresh or the end on load more.
        stopPlaybackImmediately();
        List<VideoInfoAndAd> tempList = new ArrayList<>();
        for (VideoInfo info : videoInfoList) {
            tempList.add(VideoInfoAndAd.getVideoInfoAndAdForType(0, info));
        }
        insertAds(tempList);

        if (isRefresh) {
            this.videoInfoList.addAll(0, tempList);
        } else {
            this.videoInfoList.addAll(tempList);
        }
        adapter.notifyDataSetChanged();
        // Closing both indicators ends whichever of refresh or load more began the fetch.
        isFetching = false;
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
    }

    @Override
    public void showVideoListFailure(ApiException e) {
        // An error state replaces the list only when it is empty, with the server message for
        // errors that are not network errors. Either way the fetch ends.
        if (videoInfoList.size() <= 0) {
            if (ApiExceptionUtils.isNetworkError(e)) {
                loadingStateView.setState(LoadingState.NET_ERROR, "");
            } else {
                loadingStateView.setState(LoadingState.SERVER_ERROR, e.message);
            }
            loadingStateView.setVisibility(View.VISIBLE);
        } else {
            loadingStateView.setVisibility(View.GONE);
        }
        isFetching = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void showPlayUrlSuccess(VideoInfo videoInfo, String url, View playLayout) {
        String key = KeyManager.getPublic();
        // Without a cached public key, the key is requested first and the URL is decoded later in
        // showPlayUrlWithKey.
        if (TextUtils.isEmpty(key)) {
            presenter.requestPublicKey(videoInfo, url, playLayout);
        } else {
            // Decodes the URL with the cached public key. An empty result drops the current video,
            // so a pending start or first frame backs off.
            String realUrl = CryptoUtils.decrypt(KeyManager.getPublic(), url);
            if (TextUtils.isEmpty(realUrl)) {
                clearCurrentVideo();
            } else {
                playVideo(videoInfo, playLayout, realUrl);
            }
        }
    }

    private void playVideo(VideoInfo videoInfo, View playLayout, String url) {
        Log.d("VideoFragment", "执行了playVideo");
        // Each play attempt is added to history and sets NEWHISTORY before the area check below.
        DatabaseManager.getInstance().addHistory(videoInfo.getId(), JSON.toJSONString(videoInfo));
        SharedPrefs.getInstance().putString("NEWHISTORY", "YES");

        // The thumbnail loads into the mask, which covers the player until the first frame
        // renders.
        Glide.with(getActivity())
                .load(videoInfo.getImage())
                .placeholder(R.drawable.ic_default_small)
                .centerCrop()
                .crossFade()
                .into(playerMaskView);
        // A new play area hands the old row back. The same area with the container already visible
        // means this video is already shown there, so nothing restarts.
        if (null != currentPlayArea) {
            if (currentPlayArea != playLayout) { //当前播放区域发生改变
                currentPlayArea.setClickable(true);
                currentPlayArea.setVisibility(View.VISIBLE);
                currentPlayArea = playLayout;
            } else if (floatContainer.getVisibility() == View.VISIBLE) { //当前播放区域未发生改变，且播放界面已经显示
                return;
            }
        } else {
            currentPlayArea = playLayout;
        }
        currentPlayArea.setClickable(false);

        // The start runs as a posted message and rechecks currentVideoInfo, since a stop or a
        // failed URL may clear it first. The container is made visible before
        // moveFloatContainerToPlayArea, which moves only a visible container.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("VideoFragment", "执行了mHandler的run方法=====");
                // If the video was cleared in the meantime, the row is shown again and nothing
                // plays.
                if (currentVideoInfo == null) {
                    Log.d("VideoFragment", "mHandler.postDelayed=====mCurrentPlayVideoInfo现在是空");
                    LogUtils.log("FunVideo", "---playVideo---delay play but mCurrentPlayVideoInfo is Released");
                    if (currentPlayArea != null) {
                        currentPlayArea.setClickable(true);
                        currentPlayArea.setVisibility(View.VISIBLE);
                    }
                } else {
                    synchronized (currentVideoInfo) {
                        playLayout.setVisibility(View.INVISIBLE);
                        if (null != playerController) {
                            playerController.hide();
                            playerController.reset();
                        }
                        floatContainer.setVisibility(View.VISIBLE);
                        playerMaskView.setVisibility(View.VISIBLE);
                        moveFloatContainerToPlayArea();
                        videoLoadingView.setVisibility(View.VISIBLE);
                        videoPlayerView.setVisibility(View.VISIBLE);
                        videoPlayerView.setVideoPath(url);

                        Log.d("VideoFragment", "执行了mHandler的run方法，setVideoPath=====");
                        Log.d("VideoFragment", "mHandler.postDelayed=====播放咯");
                    }
                }

            }
        }, 0);
    }

    @Override
    public void onVideoUnavailable(VideoInfo videoInfo, View playLayout) {
        // Only the video now current is dropped. An answer for another video, or for one without a
        // share URL, is ignored.
        if (currentVideoInfo != null && videoInfo.getShareUrl() != null && currentVideoInfo.getId() == videoInfo.getId()) {
            clearCurrentVideo();
        }
    }

    @Override
    public void showPlayUrlWithKey(VideoInfo videoInfo, String key, String url, View playLayout) {
        // Decodes with the public key now cached, as showPlayUrlSuccess does, and drops the
        // current video on an empty result.
        String playUrl = CryptoUtils.decrypt(KeyManager.getPublic(), url);
        if (TextUtils.isEmpty(playUrl)) {
            clearCurrentVideo();
        } else {
            playVideo(videoInfo, playLayout, playUrl);
        }
    }

    @Override
    public void onPlayUrlFailed(VideoInfo videoInfo, String url, View playLayout) {
        // Dropping the current video makes any later start or first frame for it back off.
        clearCurrentVideo();
    }

    /**
     * 移动浮动mContainer到当前点击后的播放区域
     */
    private void moveFloatContainerToPlayArea() {
        Log.d("videoFragment", "startMoveFloatContainer使播放屏幕跟随滚动---->---->---->---->---->---->---->---->");
        // Translation is zeroed first so both screen positions measure the container's
        // untranslated place, and the gap becomes the new baseline. For example, a row at y 640
        // and the container at y 200 give a translation of 440. A zero gap also resets totalDy.
        if (floatContainer.getVisibility() == View.VISIBLE) {
            Log.d("videoFragment", "startMoveFloatContainer点击了---->---->---->---->---->---->---->---->");
            ViewTranslator.of(floatContainer).translateY(0);
            int[] playAreaPos = new int[2];
            int[] floatContainerPos = new int[2];
            currentPlayArea.getLocationOnScreen(playAreaPos);
            floatContainer.getLocationOnScreen(floatContainerPos);
            float moveDelta = playAreaPos[1] - floatContainerPos[1];
            savedTranslationY = moveDelta;
            Log.d("videoFragment", "startMoveFloatContainer,moveDelta---->---->---->---->---->---->---->---->" + moveDelta);
            Log.d("videoFragment", "startMoveFloatContainer,mOriginalHeight---->---->---->---->---->---->---->---->" + savedTranslationY);
            Log.d("videoFragment", "startMoveFloatContainer,totalDy---->---->---->---->---->---->---->---->" + totalDy);
            float translationY = savedTranslationY;
            Log.d("videoFragment", "startMoveFloatContainer,一共需要移动---->---->---->---->---->---->---->---->" + translationY);
            if (translationY == 0) {
                totalDy = 0;
                moveFlag = 1;
                Log.d("videoFragment", "startMoveFloatContainer,startMoveContainerClick，translationY为0时，不移动---->---->---->---->---->---->---->---->" + translationY);
            }
            ViewTranslator.of(floatContainer).translateY(translationY);

        }
    }

    /**
     * recyclerView滚动时跟着滚动
     */
    private void moveFloatContainerWithScroll() {
        Log.d("videoFragment", "startMoveFloatContainer使播放屏幕跟随滚动---->---->---->---->---->---->---->---->");
        // A hidden container is left alone. A visible one sits at the baseline plus moveDeltaY, so
        // 440 − 100 = 340 after 100 px of upward scroll.
        if (floatContainer.getVisibility() == View.VISIBLE) {
            Log.d("videoFragment", "startMoveFloatContainer未点击---->---->---->---->---->---->---->---->");

            float moveDelta = moveDeltaY;
            Log.d("videoFragment", "startMoveFloatContainer,moveDelta---->---->---->---->---->---->---->---->" + moveDelta);
            Log.d("videoFragment", "startMoveFloatContainer,mOriginalHeight---->---->---->---->---->---->---->---->" + savedTranslationY);
            Log.d("videoFragment", "startMoveFloatContainer,totalDy---->---->---->---->---->---->---->---->" + totalDy);
            float translationY = moveDelta + savedTranslationY;
            Log.d("videoFragment", "startMoveFloatContainer,一共需要移动---->---->---->---->---->---->---->---->" + translationY);
            if (translationY == 0) {
                Log.d("videoFragment", "startMoveFloatContainer,startMoveContainerNoClick，translationY为0时，不移动---->---->---->---->---->---->---->---->" + translationY);
            }
            ViewTranslator.of(floatContainer).translateY(translationY);

        }
    }

    /**
     * Ads go at indexes 2, 7 and 12 of the given list, each only if the list, counting ads already
     * inserted, is long enough. The rotating index advances before each pick. For example, 10
     * videos and 3 ad views starting at index 0 use views 1, 2 and 0 and give 13 rows.
     */
    private void insertAds(List<VideoInfoAndAd> adList) {
        if (nativeAdViews == null || nativeAdViews.size() <= 0) {
            return;
        }
        advanceAdIndex();
        if (adList.size() >= 2) {
            adList.add(2, wrapAdView(nativeAdViews.get(adIndex)));
            advanceAdIndex();
            if (adList.size() >= 7) {
                adList.add(7, wrapAdView(nativeAdViews.get(adIndex)));
                advanceAdIndex();
                if(adList.size() >= 12){
                    adList.add(12, wrapAdView(nativeAdViews.get(adIndex++)));
                    advanceAdIndex();
                }
            }
        }
    }

    /**
     * Ad rows are marked type 1, while video rows are type 0.
     */
    private VideoInfoAndAd wrapAdView(NativeExpressADView adView) {
        VideoInfoAndAd infoAndAd = new VideoInfoAndAd();
        infoAndAd.setAdView(adView);
        infoAndAd.setVideo_type(1);
        return infoAndAd;
    }

    /**
     * Wraps to 0 at the end of the ad list, so the views repeat in turn.
     */
    private void advanceAdIndex() {
        adIndex++;
        if (adIndex >= nativeAdViews.size()) {
            adIndex = 0;
        }
    }

    @Override
    public void onAdsLoaded(List<NativeExpressADView> views) {
        // Ads that arrive after rows exist are inserted into the whole list at indexes 2, 7 and
        // 12, so only its first rows get them.
        nativeAdViews = views;
        if (videoInfoList.size() > 0) {
            insertAds(videoInfoList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdClosed(NativeExpressADView adView) {
        // The adapter removes the closed ad's row; before onViewReady nothing happens.
        if (adapter != null) {
            adapter.removeAd(adView);
        }
    }

    /**
     * Only forgets the current video. The player and container stay as they are until a later
     * check of currentVideoInfo or a stop hides them.
     */
    private void clearCurrentVideo() {
        currentVideoInfo = null;
    }
}
