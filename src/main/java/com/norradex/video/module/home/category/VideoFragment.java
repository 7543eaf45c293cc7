/*
 * Shows one category's videos in a pull-to-refresh list and plays one at a time in a single
 * floating player container that is moved over the row being played. lazyLoad asks the presenter
 * binder for a page; showVideoListSuccess wraps the results, adds loaded ad rows, saves the page
 * counters and updates the adapter. A tap or autoPlayVideo sets currentPlayVideo and requests a
 * play URL; the URL callbacks decrypt it, playVideo sets up the container and path, and the
 * MediaPlayerListener builds the controller on the first frame and, on completion, scrolls to the
 * next non-ad row so that the next scroll event can start it. currentPlayVideo is the shared
 * playback token: stopPlaybackImmediately and clearCurrentVideo null it, and several later steps
 * stop when they find it null. Full screen is read from the activity's requested orientation, and
 * while it is landscape stopPlaybackImmediately changes nothing.
 */
package com.norradex.video.module.home.category;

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
import com.calnelio.base.util.DateUtils;
import com.calnelio.base.util.LogUtils;
import com.calnelio.base.util.NetworkUtils;
import com.calnelio.base.util.CryptoUtils;
import com.calnelio.base.util.DensityUtils;
import com.calnelio.base.util.ScreenUtils;
import com.calnelio.base.common.LoadingState;
import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.base.common.videoplayer.controller.VideoController;
import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;
import com.calnelio.base.common.videoplayer.util.ViewTranslator;
import com.calnelio.base.ui.fragment.BaseLazyFragment;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.FunRefreshLayout;
import com.calnelio.business.common.ad.AdLoader;
import com.calnelio.business.common.model.CategoryInfo;
import com.calnelio.business.common.ui.dialog.ShareDialog;
import com.calnelio.business.core.model.page.PageInfo;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.exception.ApiExceptionUtils;
import com.calnelio.business.core.http.exception.ApiException;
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
import com.calnelio.video.module.home.adapter.VideoInfoAdapter;
import com.calnelio.video.module.home.videolist.HomeFragment;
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

/**
 * The fragment is the click listener for list rows and the presenter's list view (the adapter gets
 * it in both roles), and the ad loader's listener; the presenter's results come back through the
 * VideoListView methods below.
 */
public class VideoFragment extends BaseLazyFragment implements View.OnClickListener, AdLoader.AdListener,
        VideoListView {
    /**
     * Each page keeps its own controller; initVideoPlayer replaces it and onDestroy drops it.
     */
    private VideoController currentPlayer;
    /**
     * Public so the parent can switch it; autoPlayVideo starts nothing while it is 0, and it
     * starts at 0, so automatic play stays off until something outside this code sets it to 1.
     */
    public int parentAutoPlay = 0;// 父控件控制的是否自动播放。为1自动播放，为0不自动播放
    /**
     * onScrolled sets this to 1 when the list moves down with nothing playing or when the playing
     * row leaves through the top, and to 0 when the list moves up or the playing row leaves
     * through the bottom.
     */
    private int autoPlay = 1;// 是否自动播放，由滑动方向决定，为0不自动播放
    /**
     * Set by lazyLoad and cleared by both result callbacks; while it is true the refresh and
     * load-more listeners only close their indicators, so only one page request is in flight at a
     * time.
     */
    private boolean isFetchingData = false;// 是否正在获取数据,获取数据时，不能再次获取数
    private FunLoadingStateView loadingStateView;// 加载状态View
    private FunRecycleView recyclerView;
    private FunRefreshLayout refreshLayout;
    private RelativeLayout floatContainer;
    private ImageView playerMaskView;
    private View loadingProgress;
    public VideoPlayerView videoPlayerView;
    public VideoPresenterBinder videoBinder;
    private ProgressBar playProgressBar;
    private LinearLayoutManager layoutManager;
    private VideoInfoAdapter videoAdapter;
    private CategoryInfo category;// 分类信息
    /**
     * Taken from the "pullRefresh" argument and consumed by the first shouldLoad call, which then
     * loads even when rows already exist.
     */
    private boolean pullRefreshPending;
    /**
     * currentPage and readPage are both sent with every list request and stored per category;
     * initPage restores them, and showVideoListSuccess advances them after each non-empty page.
     */
    private int currentPage = 1;// 当前获取数据的页码
    private int readPage = 1;// 当前阅读的页
    private int floatHeight;
    private int floatContainerHeight;
    private int floatContainerMaxHeight;
    private int screenHeight;
    /**
     * Page count from the last successful response; readPage wraps back to 1 once it passes this
     * value.
     */
    private int totalPage;
    /**
     * Sum of dy since the last idle scroll state; the idle handler resets it to 0 after saving the
     * container's translation as the new base.
     */
    private int totalScrollDy;
    /**
     * Offset added to savedTranslationY: the refresh header's drag offset while pulling, or the
     * negated scroll total while the list scrolls.
     */
    private float moveDeltaY;
    /**
     * Base translation of floatContainer, set by moveFloatContainerOnClick to line it up with the
     * anchor row, re-read from the container at each idle scroll state and restored when the
     * screen returns to portrait.
     */
    private float savedTranslationY;
    private int videoWidth;
    private int videoHeight;
    /**
     * 1 means a row has been scrolled into place but not started; 0 means a start has been
     * requested. autoPlayVideo starts the next video only while this is 1 and currentPlayVideo is
     * non-null.
     */
    private int autoPlayComplete = 0;
    /**
     * clickPlayVideo sets this to 1 and onScrolled sets it back to 0 as its first step.
     */
    private int userClickFlag = 0;
    private int floatClickFlag = 0;
    private int scrollState = 0;
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private int visibleItemCount;
    /**
     * Index into adViews, advanced and wrapped by nextAdIndex so consecutive ad slots rotate
     * through the loaded ads.
     */
    private int adIndex = 0;
    /**
     * Null until onAdsLoaded; insertAds adds nothing while it is null or empty.
     */
    private List<NativeExpressADView> adViews;
    private ShareDialog shareDialog;
    /**
     * Row view the player is placed over; it is hidden and made unclickable while its video plays,
     * and made visible and clickable again when playback stops, completes or fails.
     */
    private View currentPlayView;// 当前播放视频的小播放界面view
    /**
     * Volatile because it is re-read by posted runnables and player callbacks; nulling it is how a
     * pending or running playback is cancelled, since the posted start in playVideo, onInfo and
     * onCompletion each check it.
     */
    private volatile VideoInfo currentPlayVideo = null;// 当前播放的视频信息，置空后停止播放视频
    /**
     * Main-thread handler for the deferred player setup in playVideo and for the once-a-second
     * progressUpdater.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private HomeFragment parentHomeFragment;
    private AdLoader adLoader;

    /**
     * The adapter is built over this same list object, so every insertion here is followed by
     * notifyDataSetChanged; ad rows are mixed in at the positions chosen by insertAds.
     */
    private ArrayList<VideoInfoAndAd> videoList = new ArrayList<>();
    /**
     * Registered in onAttach and unregistered in onDestroy; for a Home press it only logs whether
     * the activity requested landscape and changes no state.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        // Extra key and values compared with the reason carried by the close-system-dialogs
        // broadcast; only the Home value is acted on.
        String reasonKey = "reason";
        String homeKeyValue = "homekey";
        String recentAppsValue = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                Log.d("videoFragment", "reason======" + reason);
                if (TextUtils.equals(reason, homeKeyValue)) {
                    Log.d("videoFragment", "按下了Home键");
                    // Landscape or sensor landscape is the same test that isFullScreen uses to
                    // mean full screen.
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
     * onCreate reads the two arguments back by the same "category" and "pullRefresh" keys, so
     * these strings must match there.
     */
    public static VideoFragment newInstance(CategoryInfo categoryInfo, boolean pullRefresh) {
        VideoFragment videoFragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("category", categoryInfo);
        args.putBoolean("pullRefresh", pullRefresh);
        videoFragment.setArguments(args);
        return videoFragment;
    }

    /**
     * Before onViewReady the layout is null and only the log runs; otherwise the refresh layout's
     * own refresh starts and its listener below calls lazyLoad(true).
     */
    public void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
        Log.d("VideoFragment", "执行了autoRefresh");
    }

    /**
     * Events posted by toggleFavorite here carry source 0 and are ignored, so only changes from
     * other sources are looked up; the search compares ids and stops at the first matching row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteEvent event) {
        if (event == null || event.source == 0) {
            return;
        }
        // -1 means no row with that id was found; the method then returns.
        int position = -1;
        for (int i = 0; i < videoList.size(); i++) {
            VideoInfo videoInfo = videoList.get(i);
            if (videoInfo.getId() == event.videoInfo.getId()) {
                position = i;
                break;
            }
        }
        if (position < 0) {
            return;
        }

    }

    /**
     * Registered against the activity so that onDestroy can unregister the same receiver from it;
     * getActivity() is non-null once super.onAttach has run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getActivity().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        floatHeight = DensityUtils.dp2px(getActivity(), 202.0F);

        // The cast requires the parent to be a HomeFragment or null; the reference is only tested
        // for null before using HomeFragment's static viewPager.
        parentHomeFragment = (HomeFragment) getParentFragment();

        EventBus.getDefault().register(this);

        Bundle args = getArguments();
        category = (CategoryInfo) args.getSerializable("category");
        pullRefreshPending = args.getBoolean("pullRefresh");

        initPage();

        // Ads are requested only when a channel id is configured; otherwise adViews stays null and
        // no ad rows are ever inserted.
        String postId = KeyManager.getGDTChannelId();
        Log.d("funvideo", "postId=====" + postId);
        if (!TextUtils.isEmpty(postId)) {
            adLoader = new AdLoader(getActivity(), postId, this);
            adLoader.loadAd();
        }
    }

    /**
     * Restores the paging position saved for this category: readPage is kept (raised to at least
     * 1), but currentPage is kept only when the saved date falls on today, else it restarts at 1.
     * Example: a record with page 5, read page 3 and a date from yesterday gives currentPage 1 and
     * readPage 3.
     */
    protected void initPage() {
        PageInfo pageRecord = DatabaseManager.getInstance().getPageInfo(category.getCategory_id());
        readPage = pageRecord.getReadPage();
        Log.d("FunVideo", "initPage1,mReadPage,mReadPage=====" + readPage);
        if (readPage <= 0) {
            readPage = 1;
        }
        // The date is stored as text and parsed with Long.parseLong, so a non-numeric value throws
        // NumberFormatException here.
        if (!TextUtils.isEmpty(pageRecord.getDate())) {
            boolean isToday = DateUtils.isToday(Long.parseLong(pageRecord.getDate()));
            if (!isToday) {
                currentPage = 1;
            } else {
                currentPage = pageRecord.getPage();
            }
        } else {
            currentPage = 1;
        }
        Log.d("FunVideo", "initPage1,mCurrentPage,mCurrentPage=====" + currentPage);

        LogUtils.log("FunVideo", "get video page by category id:" + category.getCategory_id() + "--- init page:" + currentPage);

    }

    /**
     * Decides whether the lazy base class loads: a pending pull-refresh is consumed once, stops
     * playback and forces a load even with rows present; otherwise a load happens only when the
     * list is empty and the base class agrees.
     */
    @Override
    protected boolean shouldLoad() {
        if (pullRefreshPending) {
            Log.d("VideoFragment", "执行了checkEnableFetchData");
            pullRefreshPending = false;

            stopPlaybackImmediately();
        } else {
            Log.d("FunVideo", "checkEnableFetchData111,结果是===" + (videoList.size() <= 0));
            Log.d("FunVideo", "checkEnableFetchData111,结果是===" + super.shouldLoad());
            return videoList.size() <= 0 && super.shouldLoad();
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    /**
     * Binds the presenter to the view, wires the refresh, drag and load-more listeners, looks up
     * the player views, installs the player callbacks and list, and adds the scroll listener that
     * drives auto play and keeps the floating player over its row.
     */
    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        // setBinder is the only shown place where videoBinder is assigned, so every later
        // videoBinder call relies on this binding having reached it.
        new VideoPresenter(this, getActivity()).bind(view);

        loadingStateView = view.findViewById(R.id.loading_state_view);

        recyclerView = view.findViewById(R.id.fun_recycleView);
        refreshLayout = view.findViewById(R.id.fun_refreshLayout);
        // 上拉加载的事件
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            // In full screen or while a request is running, both indicators are closed so the
            // layout does not stay in its loading state; otherwise the next page is appended
            // through lazyLoad(false).
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (playerControl.isFullScreen()) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else {
                    if (!isFetchingData) {
                        lazyLoad(false);
                        Log.d("videofragment", "执行了fetchData---false---onLoadMore");
                    } else {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                }
            }
        });
        // While the header is dragged or released its offset becomes moveDeltaY, so the floating
        // player moves with the list content instead of staying put.
        refreshLayout.setFunRefreshListener(new FunRefreshLayout.RefreshListener() {
            @Override
            public void onPulling(float percent, int offset, int height, int maxDragHeight) {
                moveDeltaY = offset;

                moveFloatContainer();

            }

            @Override
            public void onReleasing(float percent, int offset, int height, int maxDragHeight) {
                moveDeltaY = offset;
                moveFloatContainer();
            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
            }
        });
        // 下拉刷新的事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Same guards as load more; a real refresh calls lazyLoad(true), whose results are put
            // in front of the current rows.
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (playerControl.isFullScreen()) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    Log.d("videoFragment", "执行了onRefresh");
                } else {
                    if (!isFetchingData) {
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
        floatContainerHeight = floatContainer.getHeight();
        // Maximum height is the container's current height plus 36 dp converted to pixels for this
        // screen.
        floatContainerMaxHeight = floatContainer.getHeight() + DensityUtils.dp2px(getActivity(), 36.0F);
        screenHeight = ScreenUtils.getScreenY();
        videoPlayerView = view.findViewById(R.id.video_player_view);
        // The player starts in its small, in-list mode; full screen is reached through
        // playerControl.toggleFullScreen.
        videoPlayerView.setIsSmallScreen(true);
        loadingProgress = view.findViewById(R.id.video_progress_loading);
        playProgressBar = view.findViewById(R.id.video_progress_bar);
        playerMaskView = view.findViewById(R.id.video_player_mask);

        // Callbacks for the single shared player; they keep the container, spinner, mask and
        // progress bar in step with the media player's state.
        videoPlayerView.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the source is prepared; the spinner and cover mask
                // stay visible until onInfo reports the first rendered frame.
                videoPlayerView.start();
                floatContainer.setVisibility(View.VISIBLE);
                videoPlayerView.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
                playerMaskView.setVisibility(View.VISIBLE);
            }

            // Restores the finished row, hides the container, forces portrait and resets its
            // translation, then picks the next row. If the playing video is the first visible row,
            // the next is first+1, or first+2 when first+1 is an ad (null share image); otherwise
            // the playing video's stored position is used instead. Example: first visible row 3 is
            // playing and row 4 is an ad, so row 5 is scrolled to the top and autoPlayComplete
            // becomes 1. onScrolled treats a dy of 0 as a relayout and calls autoPlayVideo, which
            // then starts that row.
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The container is hidden on every completion, even one whose next row is never
                // reached.
                if (currentPlayView != null) {
                    currentPlayView.setClickable(true);
                }
                floatContainer.setVisibility(View.INVISIBLE);
                currentPlayView.setVisibility(View.VISIBLE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewTranslator.of(floatContainer).translateY(0.0F);
                playProgressBar.setVisibility(View.GONE);
                // Progress polling stops here; onInfo posts progressUpdater again on the next
                // first frame.
                handler.removeCallbacks(progressUpdater);
                // A video dropped while it played (a later tap's URL failed) has no next row.
                if (currentPlayVideo == null) {
                    return;
                }

                // 第一个可见item的位置
                if (layoutManager.findFirstVisibleItemPosition() != RecyclerView.NO_POSITION) {
                    Log.d("videofragment", "执行了onCompletion");
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    Log.d("videofragment", "执行了onCompletion,现在播放的是>>>>>>>>>>>>>" + firstVisibleItemPosition);
                    // The first visible row is compared by id with the playing video to tell which
                    // way to find the next row.
                    VideoInfo videoInfo = videoAdapter.getVideoInfo(firstVisibleItemPosition);

                    if (currentPlayVideo.getId() == videoInfo.getId()) {
                        Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>" + "是第一条");
                        int newPosition = 0;
                        // After the last row nothing follows, and no row past the end is read.
                        if (videoList.size() <= layoutManager.findFirstVisibleItemPosition() + 1) {
                            return;
                        }
                        VideoInfo nextVideoInfo = videoAdapter.getVideoInfo(layoutManager.findFirstVisibleItemPosition() + 1);
                        // A null share image URL marks an ad row, the same test autoPlayVideo
                        // uses, so an ad directly below is skipped.
                        if (nextVideoInfo.getShareImagUrl() == null) {//如果是广告
                            Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>" + "下一条是广告");
                            newPosition = layoutManager.findFirstVisibleItemPosition() + 2;
                        } else {
                            Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>" + "下一条不是广告");
                            newPosition = layoutManager.findFirstVisibleItemPosition() + 1;
                        }
                        // Nothing happens past the end of the loaded list. In or out of view, the
                        // target is scrolled to the top and autoPlayComplete is set to 1, which
                        // autoPlayVideo reads as positioned but not started.
                        if (videoList.size() > newPosition) {
                            // Both branches scroll the same way; scrollToPositionWithOffset with
                            // offset 0 puts the row's top at the top of the list.
                            if (newPosition <= layoutManager.findLastVisibleItemPosition()) {
                                Log.d("videofragment", "执行了onCompletion,还在屏幕内=====>>>>>>>>>>>>>");
                                layoutManager.scrollToPositionWithOffset(newPosition, 0);
                                Log.d("videofragment", "执行了onCompletion,将要移动到position=====>>>>>>>>>>>>>" + newPosition);
                                autoPlayComplete = 1;
                            } else {
                                Log.d("videofragment", "执行了onCompletion,在屏幕外边=====>>>>>>>>>>>>>");
                                layoutManager.scrollToPositionWithOffset(newPosition, 0);
                                Log.d("videofragment", "执行了onCompletion,将要移动到position=====>>>>>>>>>>>>>" + newPosition + "2");
                                autoPlayComplete = 1;
                            }
                        }
                    } else {//不是第一条
                        // Here the playing video is not the first visible row, so its stored
                        // adapter position is the base instead of the layout manager's.
                        Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>" + "不是第一条");
                        // adVideoHeight is 238 dp converted to pixels.
                        int adVideoHeight = DensityUtils.dp2px(getActivity(), 238.0F);
                        int newPosition = 0;
                        int currentPosition = currentPlayVideo.getPosition();
                        Log.d("videofragment", "执行了onCompletion,现在播放的是>>>>>>>>>>>>>" + currentPosition);
                        // A playing video on the last row has no successor, so completion ends
                        // here.
                        if (videoList.size() <= currentPosition + 1) {
                            return;
                        }
                        VideoInfo nextVideoInfo = videoAdapter.getVideoInfo(currentPosition + 1);
                        if (nextVideoInfo.getShareImagUrl() == null) {//如果是广告
                            Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>" + "下一条是广告");
                            newPosition = currentPosition + 2;
                        } else {
                            Log.d("videofragment", "执行了onCompletion=====>>>>>>>>>>>>>" + "不是第一条，下一条不是广告");
                            newPosition = currentPosition + 1;
                        }
                        Log.d("videofragment", "执行了onCompletion，现在所在位置=====>>>>>>>>>>>>>" + currentPosition);
                        Log.d("videofragment", "执行了onCompletion，应该移动到=====>>>>>>>>>>>>>" + newPosition);
                        if (videoList.size() > newPosition) {
                            if (newPosition <= layoutManager.findLastVisibleItemPosition()) {
                                Log.d("videofragment", "执行了onCompletion,还在屏幕内=====>>>>>>>>>>>>>");
                                layoutManager.scrollToPositionWithOffset(newPosition, 0);
                                Log.d("videofragment", "执行了onCompletion,将要移动到position=====>>>>>>>>>>>>>" + newPosition + "2");
                                autoPlayComplete = 1;
                            } else {
                                Log.d("videofragment", "执行了onCompletion,在屏幕外边=====>>>>>>>>>>>>>");
                                layoutManager.scrollToPositionWithOffset(newPosition, 0);
                                Log.d("videofragment", "执行了onCompletion,将要移动到position=====>>>>>>>>>>>>>" + newPosition + "2");
                                autoPlayComplete = 1;
                            }
                        }
                    }
                }
            }

            // Resets the row, container and progress polling as completion does, but leaves
            // currentPlayVideo set and does not look for a next row.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (currentPlayView != null) {
                    currentPlayView.setClickable(true);
                    currentPlayView.setVisibility(View.VISIBLE);
                }
                floatContainer.setVisibility(View.INVISIBLE);
                playProgressBar.setVisibility(View.GONE);
                handler.removeCallbacks(progressUpdater);
                return true;
            }

            // Reacts to the player's info codes: first frame, buffering start and buffering end;
            // every other code falls through and returns false.
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // On the first frame the mask and spinner give way to the video, progress polling
                // starts and a fresh controller is built. initVideoPlayer must run before
                // currentPlayer.show() because it replaces currentPlayer. A video dropped before
                // its first frame (its or a later tap's URL failed) stops, as one dropped before
                // its start does.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && currentPlayVideo == null) {
                    stopPlaybackImmediately();
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    playProgressBar.setVisibility(View.VISIBLE);
                    handler.post(progressUpdater);
                    videoPlayerView.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                    playerMaskView.setVisibility(View.GONE);
                    initVideoPlayer();
                    currentPlayer.show();
                    currentPlayer.setTitle(currentPlayVideo.getTitle());
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {

                    // The spinner is shown while the player buffers and hidden again at buffering
                    // end.
                    loadingProgress.setVisibility(View.VISIBLE);

                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingProgress.setVisibility(View.GONE);
                }
                return false;
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives this fragment twice, once as the click listener for row views and
        // once as the list view, plus the shared videoList.
        videoAdapter = new VideoInfoAdapter(this, this, videoList);
        // 设置adapter
        recyclerView.setAdapter(videoAdapter);

        // With no rows yet the loading state is shown at once, before lazyLoad runs; when the view
        // is rebuilt over existing rows it is hidden.
        if (videoList.size() <= 0) {
            loadingStateView.setState(LoadingState.LOADING, "");
            loadingStateView.setVisibility(View.VISIBLE);
        } else {
            loadingStateView.setVisibility(View.GONE);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Each time scrolling stops, the container's current translation becomes the new base
            // and the scroll total restarts at 0, then auto play is tried. Example: base 300 and a
            // 120 px scroll down leave the container at 180; at idle savedTranslationY becomes 180
            // and totalScrollDy 0.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("VideoFragment", "\u6eda\u52a8\u72b6\u6001-----------------------\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u505c\u6b62\u4e86\u6eda\u52a8");
                    savedTranslationY = floatContainer.getTranslationY();
                    totalScrollDy = 0;
                    Log.d("VideoFragment", "自动播放 mOriginalHeight=====---->---->---->---->---->---->---->---->" + savedTranslationY);
                    autoPlayVideo(recyclerView);
                }
            }

            // Runs for every scroll step and for layout passes reported with dy 0; it stops
            // playback when offline, keeps the player over its row and stops it when its row
            // leaves the visible range.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                userClickFlag = 0;
                // With scrollState at RecyclerView.SCROLL_STATE_DRAGGING and dy 0 the event is
                // skipped; any other combination is handled.
                if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING || dy != 0) {
                    Log.d("VideoFragment", "\u6b63\u5728\u6ed1\u52a8\u4e2d\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                    //无网络下停止播放
                    if (!NetworkUtils.isConnected()) {
                        // Losing the network stops playback on the next scroll event, not when the
                        // connection drops.
                        Log.d("VideoFragment", "没网放不了");
                        stopPlaybackImmediately();
                    } else {
                        Log.d("VideoFragment", "recyclerView滚动距离---->x===" + dx + "-----y===" + dy);
                        Log.d("VideoFragment", "FirstVisibleItemPosition" + layoutManager.findFirstVisibleItemPosition());
                        Log.d("VideoFragment", "LastVisibleItemPosition" + layoutManager.findLastVisibleItemPosition());
                        // 全屏时什么都不做
                        if (!playerControl.isFullScreen()) {
                            // A zero dy means a relayout rather than a finger scroll, such as the
                            // one after onCompletion moves to the next row, and auto play is
                            // tried.
                            if (dy == 0 && userClickFlag == 0) {
                                Log.d("VideoFragment", "onScrolled方法滑动距离为0，执行了自动播放");
                                autoPlayVideo(recyclerView);
                            }

                            totalScrollDy += dy;
                            Log.d("videoFragment", "dy" + dy);
                            Log.d("videoFragment", "totalDy---->---->---->---->---->---->---->---->" + totalScrollDy);
                            // Scrolling content up gives positive dy, so the negated total moves
                            // the container up with its row. Example: base 500 and a total of 200
                            // put it at 300.
                            moveDeltaY = -totalScrollDy;
                            Log.d("videoFragment", "mMoveDeltaY---->---->---->---->---->---->---->---->" + moveDeltaY);
                            moveFloatContainer();
                            // With nothing playing, the last scroll direction decides whether the
                            // next idle state may auto play.
                            if (currentPlayVideo == null) {
                                if (dy > 0) {
                                    autoPlay = 1;

                                    Log.d("videoFragment", "自动播放2");
                                } else if (dy < 0) {
                                    autoPlay = 0;

                                }
                            } else {
                                Log.d("videoFragment", "执行了onScrolled,mCurrentPlayVideoInfo不为空");
                                // The playing video's stored adapter position is compared with the
                                // visible range to detect it leaving the screen.
                                int position = currentPlayVideo.getPosition();
                                //当前播放视频向上滑出屏幕时
                                if (position < layoutManager.findFirstVisibleItemPosition()) {
                                    // Leaving through the top allows the next row to auto play;
                                    // leaving through the bottom below blocks it until the list
                                    // moves down again.
                                    stopPlaybackImmediately();
                                    autoPlay = 1;
                                    Log.d("videoFragment", "自动播放");
                                }
                                //当前播放视频向下滑出屏幕时
                                if (position > layoutManager.findLastVisibleItemPosition()) {
                                    stopPlaybackImmediately();
                                    autoPlay = 0;
                                    Log.d("videoFragment", "不自动播放");
                                }

                                Log.d("videoFragment", "position" + position);


                                // These fields are refreshed only while a video is playing.
                                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                                //计算可见视频的可见总数
                                visibleItemCount = lastVisiblePosition - firstVisiblePosition;
                                Log.d("VideoFragment", "第一个===" + firstVisiblePosition + "-----第二个===" + lastVisiblePosition + "可显示总数--->" + visibleItemCount);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Starts a video without a tap when the user setting, the network, the scroll direction and
     * the parent all allow it. With a video already set it only starts the first visible row when
     * autoPlayComplete is 1 (the previous video finished and the next row was scrolled into
     * place); with nothing playing it snaps the first visible row to the top and starts it.
     */
    private void autoPlayVideo(RecyclerView recyclerView) {
        // The "ISAUTOPLAY" preference turns auto play off only when it holds "NO" (or null); a
        // missing value, read as "", leaves it on.
        if (SharedPrefs.getInstance().getString("ISAUTOPLAY", "") == null || SharedPrefs.getInstance().getString("ISAUTOPLAY", "").equals("NO")) {
            Log.d("VideoFragment", "按钮关了，放不了");
        } else {
            if (!NetworkUtils.isConnected()) {
                Log.d("VideoFragment", "没网放不了");
            } else {
                if (autoPlay == 0) {
                    Log.d("VideoFragment", "执行了autoPlayVideo,autoPlay===0不自动播放");
                } else if (parentAutoPlay == 0) {
                    Log.d("VideoFragment", "由父类控制是否自动播放,不自动播放");
                } else {
                    Log.d("VideoFragment", "执行了autoPlayVideo");
                    Log.d("VideoFragment", "FirstVisibleItemPosition" + layoutManager.findFirstVisibleItemPosition());
                    Log.d("VideoFragment", "LastVisibleItemPosition" + layoutManager.findLastVisibleItemPosition());
                    // NO_POSITION means no row is laid out yet, for example before the first page
                    // arrives, so nothing is started.
                    if (layoutManager.findFirstVisibleItemPosition() != RecyclerView.NO_POSITION) {
                        if (currentPlayVideo != null) {
                            Log.d("VideoFragment", "执行了autoPlayVideo,mCurrentPlayVideoInfo不为空");
                            Log.d("VideoFragment", "执行了autoPlayVideo,isAutoPlayComplate===" + autoPlayComplete);
                            // 0 means the current video is still playing: only the scroll offsets
                            // are reset and no new video is started.
                            if (autoPlayComplete == 0) {
                                Log.d("VideoFragment", "执行了autoPlayVideo,有视频正在播放" + currentPlayVideo.getTitle());
                                moveDeltaY = 0;
                                totalScrollDy = 0;
                            } else if (autoPlayComplete == 1) {
                                //这里进来说明上一个播放完毕了
                                int currentPosition = layoutManager.findFirstVisibleItemPosition(); //找到显示的视频位置
                                autoPlayComplete = 1; //移动完毕。还没有播放

                                Log.d("VideoFragment", "执行了autoPlayVideo,将要播放的position==" + currentPosition);
                                // The row under the top edge after onCompletion's scroll is the
                                // one started.
                                VideoInfo videoInfo = videoAdapter.getVideoInfo(currentPosition);
                                // Ad rows (null share image) are never started here.
                                // autoPlayComplete stays 1 so a later idle can try again.
                                if (videoInfo.getShareImagUrl() != null) {
                                    layoutManager.scrollToPositionWithOffset(currentPosition, 0);
                                    currentPlayVideo = videoInfo;
                                    // Here the player view itself is passed as the view, so
                                    // playVideo uses videoPlayerView as its anchor rather than a
                                    // row view.
                                    videoBinder.requestPlayUrl(videoInfo, videoPlayerView);
                                    Log.d("VideoFragment", "执行了autoPlayVideo,不是广告===============");
                                    autoPlayComplete = 0; //开始播放了
                                }
                            }
                        } else {
                            // With nothing playing, the first visible row is snapped to the top
                            // and started; an ad row starts nothing. Every video branch below
                            // scrolls the same way.
                            int currentPosition = layoutManager.findFirstVisibleItemPosition();
                            VideoInfo videoInfo = videoAdapter.getVideoInfo(currentPosition);
                            // adVideoHeight is 238 dp converted to pixels.
                            int adVideoHeight = DensityUtils.dp2px(getActivity(), 238.0F);
                            if (videoInfo.getShareImagUrl() == null) {
                                Log.d("VideoFragment", "如果是广告");
                                Log.d("VideoFragment", "如果是广告,mOriginalHeight==============" + savedTranslationY);
                                Log.d("VideoFragment", "如果是广告,mMoveDeltaY==============" + moveDeltaY);
                                return;
                            } else {
                                Log.d("VideoFragment", "不是广告");
                                Log.d("VideoFragment", "现在的position" + currentPosition);
                                Log.d("VideoFragment", "adHeight---->---->---->---->---->---->---->" + adVideoHeight);
                                if (this.recyclerView.getChildAt(currentPosition) != null) {
                                    int top = this.recyclerView.getChildAt(currentPosition).getTop();
                                    Log.d("VideoFragment", "Top为---->---->---->---->---->---->---->---->---->---->" + top);
                                    if (top >= 0) {//看的到
                                        layoutManager.scrollToPositionWithOffset(currentPosition, 0);
                                        autoPlayComplete = 1;  //机会给了第一条
                                    } else {//看不到
                                        layoutManager.scrollToPositionWithOffset(currentPosition, 0);
                                        autoPlayComplete = 1;  //机会给了第一条
                                    }
                                } else {
                                    Log.d("VideoFragment", "---->---->---->---->---->---->---->拿不到TOP");
                                    layoutManager.scrollToPositionWithOffset(currentPosition, 0);
                                    autoPlayComplete = 1;  //机会给第一条
                                }
                            }
                            Log.d("VideoFragment", "mCurrentPlayVideoInfo为空");
                            Log.d("VideoFragment", "为null时currentPosition" + currentPosition);
                            Log.d("VideoFragment", "currentPosition" + currentPosition);
                            // Blocks the calling thread for 20 ms before the URL request; an
                            // interrupt is only printed.
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // currentPlayVideo is set before the request so that a stop or a newer
                            // tap can cancel this start before its URL arrives.
                            currentPlayVideo = videoInfo;
                            videoBinder.requestPlayUrl(videoInfo, videoPlayerView);
                            autoPlayComplete = 0; //开始播放了
                            Log.d("VideoFragment", "执行了autoPlayVideo,将要播放videoID===" + videoInfo.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides this page's previous controller before building one attached to floatContainer.
     * currentPlayVideo must be non-null for the title.
     */
    private void initVideoPlayer() {
        if (currentPlayer != null) {
            currentPlayer.hide();
            currentPlayer = null;
        }
        // The controller works the player only through playerControl, so play, pause, seek and
        // full-screen changes from its buttons all pass through this fragment, and it is attached
        // to floatContainer.
        currentPlayer = new VideoController.Builder(getActivity(), playerControl, recyclerView)
                .setTitle(currentPlayVideo.getTitle())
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
     * The player is paused first; in landscape stopPlaybackImmediately changes nothing, so the
     * video stays loaded but paused.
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
     * After its own pause and stop it also runs onStop's body, so the pause and stop steps are
     * repeated within the same call.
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
     * Rebinds every row when returning so row views are drawn again from the current VideoInfo
     * objects.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("VideoFragment", "执行了onResume");
        if (videoList != null && videoList.size() > 0 && videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Outside full screen it clears currentPlayVideo, restores the anchor row, hides the
     * container, spinner and player and releases the player; in landscape it does nothing, not
     * even clearing currentPlayVideo. It reads getActivity() and floatContainer, so it needs an
     * attached fragment whose view has been set up.
     */
    public void stopPlaybackImmediately() {
        LogUtils.log("FunVideo", "----stopPlaybackImmediately----");
        Log.d("VideoFragment", "清空了mCurrentPlayVideoInfo");
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            Log.d("VideoFragment", "stopPlaybackImmediately，现在是非非非非非非全屏");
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
            // Release comes last, after the views are hidden, so the hidden player surface is what
            // gets freed.
            videoPlayerView.release();
        } else {
            Log.d("VideoFragment", "stopPlaybackImmediately，现在是全屏");
        }
    }

    /**
     * Resizes the floating container for the new orientation only when a controller exists.
     * Portrait restores the video_height dimension, full width, the saved translation, a normal
     * window and list scrolling; landscape fills the screen at translation 0, sets a full-screen
     * window and locks list scrolling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (floatContainer != null && currentPlayer != null) {
            ViewGroup.LayoutParams params = floatContainer.getLayoutParams();
            currentPlayer.hide();
            // The controller is hidden in both orientations before the size changes.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.height = (int) getResources().getDimension(R.dimen.video_height);
                params.width = ScreenUtils.getScreenX();
                ViewTranslator.of(floatContainer).translateY(savedTranslationY);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                recyclerView.setEnableScroll(true);
            } else {
                params.height = ScreenUtils.getScreenY();
                params.width = ScreenUtils.getScreenX();
                ViewTranslator.of(floatContainer).translateY(0.0F);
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
     * Undoes what onAttach and onCreate registered and stops progress polling before the player is
     * released, so progressUpdater never reads a released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        // Balances the registerReceiver in onAttach; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(homeKeyReceiver);
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(progressUpdater);
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }
        currentPlayer = null;
    }

    /**
     * Row views carry their VideoInfo as the tag; views without one are ignored, and the view id
     * picks play, share, favorite or opening the detail screen.
     */
    @Override
    public void onClick(View v) {
        VideoInfo videoInfo = (VideoInfo) v.getTag();
        if (videoInfo != null) {
            int id = v.getId();
            if (id == R.id.rl_playContainer) {
                clickPlayVideo(videoInfo, v);
            } else if (id == R.id.iv_share) {
                shareVideo(videoInfo, v);
            } else if (id == R.id.btn_favorite) {
                toggleFavorite(videoInfo, v);
            } else if (id == R.id.rl_bottom) {
                Log.d("FunVideo", "点击了rl_bottom");
                // The detail screen is given this adapter through the shared holder.
                DetailDataHolder.getInstance().setHomeAdapter(videoAdapter);
                // The position is read from the player before stopPlaybackImmediately stops it, so
                // the detail screen can resume there when the player plays this video (else it
                // starts at 0).
                VideoDetailNavigator.open(getActivity(),
                        videoInfo.getId(),
                        currentPlayVideo != null && currentPlayVideo.getId() == videoInfo.getId() ? playerControl.getCurrentPosition() : 0);
                // Playback here stops after the position has been read.
                stopPlaybackImmediately();
            }
        }
    }

    /**
     * Tapping the video that is already current does nothing; any other video becomes current at
     * once and its URL is requested with the tapped view as the anchor.
     */
    protected void clickPlayVideo(VideoInfo videoInfo, View v) {
        Log.d("VideoFragment", "执行了onClickPlayVideoView");
        // Marks the start as a tap; onScrolled resets the flag to 0 on its next call.
        userClickFlag = 1;
        if (currentPlayVideo != null && currentPlayVideo.getId() == videoInfo.getId()) {
            Log.d("VideoFragment", "onClickPlayVideoView==mCurrentPlayVideoInfo不为空");
        } else {
            currentPlayVideo = videoInfo;
            videoBinder.requestPlayUrl(videoInfo, v);
            Log.d("VideoFragment", "view==" + v);

        }

    }

    /**
     * A new dialog replaces the field on every share, so onDestroy dismisses only the most recent
     * one.
     */
    protected void shareVideo(VideoInfo videoInfo, View v) {
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setShareData(new ShareDialog.ShareData(
                videoInfo.getShareTitle(),
                videoInfo.getShareContent(),
                videoInfo.getShareImagUrl(),
                videoInfo.getShareUrl()
        ));
        shareDialog.show();
    }

    /**
     * Toggles the favorite in the database and, only when the database reports more than 0,
     * updates the model, the visible row's icon and count, and posts a FavoriteEvent with source
     * 0, which onFavoriteChanged here ignores.
     */
    protected void toggleFavorite(VideoInfo videoInfo, View v) {
        // The holder is looked up by the video's stored adapter position;
        // findViewHolderForAdapterPosition returns null when that row is not laid out.
        VideoInfoAdapter.ViewHolder holder = (VideoInfoAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(videoInfo.getPosition());
        Log.d("FunVideo", "当前点击的是第" + videoInfo.getPosition() + "个item");
        if (videoInfo.isFavorite()) {// 已收藏----则取消收藏
            long result = DatabaseManager.getInstance().removeFavorite(videoInfo.getId());
            if (result > 0) {
                videoInfo.setFavorite(false);
                holder.favoriteIcon.setImageResource(R.mipmap.icon_video_collect_normal);
                // Opaque grey count text for the not-favorite state; the favorite branch uses the
                // other ARGB colour.
                holder.favoriteCount.setTextColor(0xFF999999);
                holder.favoriteCount.setText("0");
                EventBus.getDefault().post(new FavoriteEvent(videoInfo, false, 0));
            }
        } else {// 未收藏----则添加收藏
            long result = DatabaseManager.getInstance().addFavorite(videoInfo.getId(), JSON.toJSONString(videoInfo));
            if (result > 0) {
                // The "NEWFAVOR" preference is set to "YES" on each successful add.
                SharedPrefs.getInstance().putString("NEWFAVOR", "YES");
                videoInfo.setFavorite(true);
                holder.favoriteIcon.setImageResource(R.mipmap.icon_video_collect_pressed);
                holder.favoriteCount.setTextColor(0xFFF44336);
                holder.favoriteCount.setText("1");
                EventBus.getDefault().post(new FavoriteEvent(videoInfo, true, 0));
            }
        }
    }

    /**
     * Requests the next page of this category; isResetPage is passed through to the binder and
     * comes back in showVideoListSuccess, where true puts the rows at the front.
     */
    @Override
    protected void lazyLoad(boolean isResetPage) {


        // The full-screen loading state is used only when there are no rows; later pages rely on
        // the refresh layout's own indicators.
        if (videoList.size() <= 0) {// 初始加载
            loadingStateView.setState(LoadingState.LOADING, "");
            loadingStateView.setVisibility(View.VISIBLE);
        } else {
            loadingStateView.setVisibility(View.GONE);
            Log.d("VideoFragment", "执行了fetchData");
        }

        // Set before the request so the refresh listeners ignore pulls until a result callback
        // clears it.
        isFetchingData = true;
        videoBinder.loadVideoList(isResetPage, category.getCategory_id(), -1, currentPage, readPage);
        Log.d("VideoFragment", "执行了fetchData,mCurrentPage===" + currentPage);
        Log.d("VideoFragment", "执行了fetchData,111111111111" + readPage);
        Log.d("VideoFragment", "执行了fetchData,mReadPage===" + readPage);
    }

    @Override
    public void setBinder(VideoPresenterBinder binder) {
        videoBinder = binder;
    }

    /**
     * Handles a loaded page: an empty first load shows the no-data state; a non-empty page saves
     * and advances the page counters. Playback is then stopped, because putting rows in front
     * moves every row and the floating player would sit over the wrong one. The new rows get their
     * ads and are prepended or appended.
     */
    @Override
    public void showVideoListSuccess(boolean isResetPage, int totalPage, List<VideoInfo> videoInfos) {
        // Stored before any other step, so even an empty page updates the wrap limit for readPage.
        this.totalPage = totalPage;
        // The empty-state view is shown only for a first load with no items; the fetch still ends.
        if (videoList.size() <= 0) {// 初始加载
            // An empty page after rows exist skips this block and goes on, adding no rows but
            // still closing the indicators at the end.
            if (videoInfos.size() <= 0) {// 无数据
                loadingStateView.setState(LoadingState.NO_DATA, "");
                loadingStateView.setVisibility(View.VISIBLE);
                isFetchingData = false;
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                return;
            } else {
                loadingStateView.setState(LoadingState.SUCCESS, "");
                loadingStateView.setVisibility(View.GONE);
            }
        }

        // 加载数据成功，当前页+1，并记录当前阅读页，表面缓存成功
        if (videoInfos != null && videoInfos.size() > 0) {
            LogUtils.log("FunVideo", "showVideoListSuccess mCurrentPage:" + currentPage + "----mReadPage:" + readPage);
            // The values saved are the ones used for this request, before they are advanced.
            DatabaseManager.getInstance().savePageInfo(new PageInfo(category.getCategory_id(), currentPage, readPage));
            currentPage++;
            readPage++;
            // Example: currentPage 3, readPage 5 and totalPage 5 save (3, 5), then currentPage
            // becomes 4 and readPage 6, which wraps to 1.
            if (readPage > totalPage) {
                readPage = 1;
            }
        }

        // 加载数据成功，播放器暂停等操作
        stopPlaybackImmediately();

        // Each video is wrapped with type 0, the value that marks a video row; createAdItem marks
        // ads with 1.
        List<VideoInfoAndAd> newVideoList = new ArrayList<>();
        for (VideoInfo videoInfo : videoInfos) {
            newVideoList.add(VideoInfoAndAd.getVideoInfoAndAdForType(0, videoInfo));
        }
        // 共用一个广告数据
        insertAds(newVideoList);
        // Ads are inserted into the new batch before the merge, so their positions 2, 7 and 12
        // count from the start of the batch, not the whole list.
        if (isResetPage) {
            videoList.addAll(0, newVideoList);
        } else {
            videoList.addAll(newVideoList);
        }
        videoAdapter.notifyDataSetChanged();
        isFetchingData = false;
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);

    }

    /**
     * An error shows a state only when the list is empty, network errors and server errors
     * differently; with rows present the list stays as it is.
     */
    @Override
    public void showVideoListFailure(ApiException exception) {
        if (videoList.size() <= 0) {// 初始加载
            if (ApiExceptionUtils.isNetworkError(exception)) {
                loadingStateView.setState(LoadingState.NET_ERROR, "");
            } else {
                loadingStateView.setState(LoadingState.SERVER_ERROR, exception.message);
            }
            loadingStateView.setVisibility(View.VISIBLE);
        } else {
            loadingStateView.setVisibility(View.GONE);
        }

        // Cleared and indicators closed in every case so the next pull can request again.
        isFetchingData = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Turns an encrypted play URL into a playable one: with no stored public key the binder is
     * asked for it and the result arrives in showPlayUrlWithKey; with a key the URL is decrypted
     * here.
     */
    @Override
    public void showPlayUrlSuccess(VideoInfo videoInfo, String videoUrl, View view) {
        // encryptPublicKey为空时，交给binder处理原路径
        String encryptPublicKey = KeyManager.getPublic();
        if (TextUtils.isEmpty(encryptPublicKey)) {
            videoBinder.requestPublicKey(videoInfo, videoUrl, view);
        } else {
            String decryptVideoUrl = CryptoUtils.decrypt(KeyManager.getPublic(), videoUrl);
            if (TextUtils.isEmpty(decryptVideoUrl)) {
                // An empty result only clears currentPlayVideo; nothing plays, and a start already
                // under way stops at its next check of it.
                clearCurrentVideo();
            } else {
                playVideo(videoInfo, view, decryptVideoUrl);
            }
        }
    }

    /**
     * Records history first, loads the cover into the mask, then moves the anchor to the given
     * view. The real start is posted to the main handler, so it runs after the current work and is
     * skipped if currentPlayVideo has been cleared meanwhile.
     */
    private void playVideo(final VideoInfo videoInfo, final View view, final String playUrl) {
        Log.d("VideoFragment", "执行了playVideo");
        // 添加到历史记录
        DatabaseManager.getInstance().addHistory(videoInfo.getId(), JSON.toJSONString(videoInfo));
        // The "NEWHISTORY" preference is set to "YES" on every play request, even one that returns
        // early below.
        SharedPrefs.getInstance().putString("NEWHISTORY", "YES");

        Glide.with(getActivity()).load(videoInfo.getImage())
                .placeholder(R.drawable.ic_default_small).centerCrop()
                .crossFade().into(playerMaskView);

        if (currentPlayView != null) {
            // Switching rows gives the previous anchor back its visibility and clicks before the
            // new view takes over.
            if (currentPlayView != view) {// 如果有父的没有被释放，则释放
                currentPlayView.setClickable(true);
                currentPlayView.setVisibility(View.VISIBLE);
                currentPlayView = view;
            } else if (floatContainer.getVisibility() == View.VISIBLE) {
                // The same anchor with a visible container means this view is already playing, so
                // setup is not repeated.
                return;
            }
        } else {
            currentPlayView = view;
        }
        // The anchor cannot be tapped again while its video is being started or played.
        currentPlayView.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("VideoFragment", "执行了mHandler的run方法=====");
                if (currentPlayVideo == null) {
                    Log.d("VideoFragment", "mHandler.postDelayed=====mCurrentPlayVideoInfo现在是空");
                    LogUtils.log("FunVideo", "---playVideo---delay play but mCurrentPlayVideoInfo is Released");
                    if (currentPlayView != null) {
                        currentPlayView.setClickable(true);
                        currentPlayView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Synchronizes on whichever VideoInfo object is current at this moment.
                    synchronized (currentPlayVideo) {
                        view.setVisibility(View.INVISIBLE);
                        // The previous controller is released here; onInfo builds the next one
                        // when the new video's first frame is rendered.
                        if (currentPlayer != null) {
                            currentPlayer.hide();
                            currentPlayer.release();
                        }

                        floatContainer.setVisibility(View.VISIBLE);
                        playerMaskView.setVisibility(View.VISIBLE);
                        // Must come after the container is made visible, because it only moves a
                        // visible container.
                        moveFloatContainerOnClick();
                        loadingProgress.setVisibility(View.VISIBLE);
                        videoPlayerView.setVisibility(View.VISIBLE);
                        // Setting the path starts preparation; onPrepared then starts playback.
                        videoPlayerView.setVideoPath(playUrl);
                        Log.d("VideoFragment", "执行了mHandler的run方法，setVideoPath=====");
                        Log.d("VideoFragment", "mHandler.postDelayed=====播放咯");
                    }
                }
            }
        }, 0L);
    }

    /**
     * Clears currentPlayVideo only when the unavailable video is the current one and has a share
     * URL; any other report is ignored.
     */
    @Override
    public void onVideoUnavailable(VideoInfo videoInfo, View view) {
        if (currentPlayVideo != null && videoInfo.getShareUrl() != null && currentPlayVideo.getId() == videoInfo.getId()) {
            clearCurrentVideo();
        }
    }

    @Override
    public void showPlayUrlWithKey(VideoInfo videoInfo, String key, String videoUrl, View view) {
        // Decrypts with KeyManager.getPublic(), not with the key argument, then proceeds as in
        // showPlayUrlSuccess.
        String decryptVideoUrl = CryptoUtils.decrypt(KeyManager.getPublic(), videoUrl);
        if (TextUtils.isEmpty(decryptVideoUrl)) {
            clearCurrentVideo();
        } else {
            playVideo(videoInfo, view, decryptVideoUrl);
        }
    }

    /**
     * A failed URL request only clears currentPlayVideo, so any start still in progress stops at
     * its next check of it.
     */
    @Override
    public void onPlayUrlFailed(VideoInfo videoInfo, String url, View view) {
        clearCurrentVideo();
    }

    // startMoveFloatContainer使播放屏幕跟随滚动
    private void moveFloatContainerOnClick() {
        // Lines the container up with the anchor row: its translation is first reset to 0 so its
        // screen position is untranslated, then it is moved by the vertical distance between the
        // two views, and that distance becomes the saved base. Example: anchor top at 640 and
        // container top at 140 on screen give a translation and base of 500.
        Log.d("videoFragment", "startMoveFloatContainer使播放屏幕跟随滚动---->---->---->---->---->---->---->---->");
        if (floatContainer.getVisibility() == View.VISIBLE) {
            Log.d("videoFragment", "startMoveFloatContainer点击了---->---->---->---->---->---->---->---->");
            ViewTranslator.of(floatContainer).translateY(0.0F);
            int[] playViewPos = new int[2];
            int[] floatContainerPos = new int[2];
            currentPlayView.getLocationOnScreen(playViewPos);

            floatContainer.getLocationOnScreen(floatContainerPos);

            float moveDelta = playViewPos[1] - floatContainerPos[1];
            savedTranslationY = moveDelta;
            Log.d("videoFragment", "startMoveFloatContainer,moveDelta---->---->---->---->---->---->---->---->" + moveDelta);
            Log.d("videoFragment", "startMoveFloatContainer,mOriginalHeight---->---->---->---->---->---->---->---->" + savedTranslationY);
            Log.d("videoFragment", "startMoveFloatContainer,totalDy---->---->---->---->---->---->---->---->" + totalScrollDy);
            float translationY = moveDelta;
            Log.d("videoFragment", "startMoveFloatContainer,一共需要移动---->---->---->---->---->---->---->---->" + translationY);

            // An exact match leaves the container where it is and restarts the scroll total at 0.
            if (translationY == 0) {
                totalScrollDy = 0;   // 赋值为0
                floatClickFlag = 1;
                Log.d("videoFragment", "startMoveFloatContainer,startMoveContainerClick，translationY为0时，不移动---->---->---->---->---->---->---->---->" + translationY);
            }

            ViewTranslator.of(floatContainer).translateY(translationY);
        }
    }

    // startMoveFloatContainer使播放屏幕跟随滚动
    private void moveFloatContainer() {
        // Applies the saved base plus moveDeltaY to a visible container; a hidden container is
        // left unchanged. Example: base 500 and moveDeltaY -120 give 380.
        Log.d("videoFragment", "startMoveFloatContainer使播放屏幕跟随滚动---->---->---->---->---->---->---->---->");
        if (floatContainer.getVisibility() == View.VISIBLE) {
            Log.d("videoFragment", "startMoveFloatContainer未点击---->---->---->---->---->---->---->---->");

            float moveDelta = moveDeltaY;
            Log.d("videoFragment", "startMoveFloatContainer,moveDelta---->---->---->---->---->---->---->---->" + moveDelta);
            Log.d("videoFragment", "startMoveFloatContainer,mOriginalHeight---->---->---->---->---->---->---->---->" + savedTranslationY);
            Log.d("videoFragment", "startMoveFloatContainer,totalDy---->---->---->---->---->---->---->---->" + totalScrollDy);
            // Unlike moveFloatContainerOnClick this does not re-measure the anchor, so it depends
            // on savedTranslationY being current.
            float translationY = moveDelta + savedTranslationY;
            Log.d("videoFragment", "startMoveFloatContainer,一共需要移动---->---->---->---->---->---->---->---->" + translationY);

            if (translationY == 0) {
                Log.d("videoFragment", "startMoveFloatContainer,startMoveContainerNoClick，translationY为0时，不移动---->---->---->---->---->---->---->---->" + translationY);
            }
            ViewTranslator.of(floatContainer).translateY(translationY);
        }
    }

    // 在第2、7、12个位置插入广告
    private void insertAds(List<VideoInfoAndAd> videoInfos) {
        // Adds at most three ad rows to the given list. Each check uses the size after the earlier
        // insertions, so a batch of 6 videos gets an ad at 2 (size 7), then another at 7 at the
        // end (size 8). The index advances before each ad, so with 3 ads and adIndex 0 the ads
        // used are 1, 2 and 0 and adIndex ends at 2.
        if (adViews != null && adViews.size() > 0) {
            nextAdIndex();
            if (videoInfos.size() >= 2) {
                // With exactly 2 items, index 2 is the end of the list, so the ad is appended.
                videoInfos.add(2, createAdItem(adViews.get(adIndex)));
                nextAdIndex();
                if (videoInfos.size() >= 7) {
                    videoInfos.add(7, createAdItem(adViews.get(adIndex)));
                    nextAdIndex();
                    if (videoInfos.size() >= 12) {
                        // The post-increment plus nextAdIndex advances two steps, the second
                        // wrapping to 0 once it reaches the list size.
                        videoInfos.add(12, createAdItem(adViews.get(adIndex++)));
                        nextAdIndex();
                    }
                }
            }
        }

    }

    /**
     * Ad rows carry only the ad view and type 1; the adapter's removeAd finds them by that view in
     * onAdClosed.
     */
    private VideoInfoAndAd createAdItem(NativeExpressADView adView) {
        VideoInfoAndAd videoInfoAndAd = new VideoInfoAndAd();
        videoInfoAndAd.setAdView(adView);
        videoInfoAndAd.setVideo_type(1);
        return videoInfoAndAd;
    }

    /**
     * Only called under insertAds' guard that adViews is non-null and non-empty, so the size read
     * here is safe from a null list.
     */
    private void nextAdIndex() {
        adIndex++;
        if (adIndex >= adViews.size()) {
            adIndex = 0;
        }
    }

    /**
     * Replaces the ad list; when rows are already on screen ads are put into the whole list at
     * once, so their positions count from the top of the list.
     */
    @Override
    public void onAdsLoaded(List<NativeExpressADView> adViewList) {
        adViews = adViewList;
        if (videoList.size() > 0) {
            insertAds(videoList);
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the closed ad's row through the adapter; before onViewReady there is no adapter and
     * the call is skipped.
     */
    @Override
    public void onAdClosed(final NativeExpressADView adView) {
        if (videoAdapter != null) {
            videoAdapter.removeAd(adView);
        }
    }

    // 当前播放视频置为空
    private void clearCurrentVideo() {
        // Only drops the reference; the player keeps its state until stopPlaybackImmediately or a
        // callback that checks currentPlayVideo acts on it.
        currentPlayVideo = null;
    }

    /**
     * The controller's only access to the player: most calls go straight to videoPlayerView, while
     * the full-screen methods use the activity's requested orientation.
     */
    private VideoController.PlayerControl playerControl = new VideoController.PlayerControl() {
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
            // Reports not complete in every state.
            return false;
        }

        @Override
        public int getBufferPercentage() {
            return videoPlayerView.getBufferPercentage();
        }

        // Besides answering, this updates input routing each time it is called: in landscape the
        // container takes focus and the parent's pager stops taking touches; in portrait the pager
        // takes touches again. The refresh listeners and onScrolled call it often, so those
        // settings are refreshed as the list moves.
        @Override
        public boolean isFullScreen() {
            boolean isLandScape = false;
            // 全屏的
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                floatContainer.setFocusable(true);
                floatContainer.requestFocus();
                floatContainer.setFocusableInTouchMode(true);
                floatContainer.requestFocusFromTouch();
                if (parentHomeFragment != null) {
                    // viewPager is a static field of HomeFragment; the parent reference only tells
                    // whether this page sits inside one.
                    HomeFragment.viewPager.setReceiveTouchEvent(false);
                }
            } else {
                // 半屏的
                if (parentHomeFragment != null) {
                    HomeFragment.viewPager.setReceiveTouchEvent(true);
                    recyclerView.smoothScrollBy(0, 0);
                }
            }
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                isLandScape = true;
            }
            return isLandScape;
        }

        // Only the requested orientation changes here; the resulting configuration change resizes
        // the container in onConfigurationChanged.
        @Override
        public void toggleFullScreen() {
            if (isFullScreen()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Before Gingerbread plain landscape is requested, otherwise sensor landscape,
                // which lets the device pick either landscape side.
                getActivity().setRequestedOrientation(
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

        }

        // Does nothing unless the activity requested landscape.
        @Override
        public void exitFullScreen() {
            if (isFullScreen()) {
                Log.d("videofragment", "退出时如果是全屏3333333333333333333333");
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }
    };

    // 播放进度
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Updates the thin progress bar once a second while a controller exists: it is hidden
            // while the controller is showing and shown otherwise.
            if (currentPlayer == null || playerControl == null) {
                return;
            }
            if (currentPlayer.isShowing()) {
                playProgressBar.setVisibility(View.GONE);
            } else {
                playProgressBar.setVisibility(View.VISIBLE);
            }
            int pos = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();
            // A zero duration skips the update and the repost, which ends polling until onInfo
            // posts it again.
            if (duration != 0) {
                // Position is scaled to parts per thousand; the long cast keeps pos * 1000 from
                // overflowing int, which would happen past 2,147,483 ms. Example: 30,000 ms of
                // 120,000 ms gives 250.
                long progress = (long) pos * 1000 / duration;
                // Buffer percent times 10 puts it on the same thousand scale. Example: 40 percent
                // gives 400.
                int percent = playerControl.getBufferPercentage() * 10;
                playProgressBar.setProgress((int) progress);
                playProgressBar.setSecondaryProgress(percent);
                // The runnable reposts itself, so removeCallbacks in onCompletion, onError and
                // onDestroy is what stops it.
                handler.postDelayed(this, 1000);
            }
        }
    };

}
