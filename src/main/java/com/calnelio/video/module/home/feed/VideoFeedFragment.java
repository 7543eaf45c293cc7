/*
 * Shows one category's videos in a two-column grid, pages through them with a presenter, and plays
 * a tapped cell inline in a floating player container that is moved over that cell. onCreate reads
 * the arguments and restores the page counters from the database. lazyLoad asks the presenter for
 * a page, and showVideoListSuccess or showVideoListFailure update the list, the counters and the
 * refresh layout. fetchPlayUrl then fills in the share url of each entry that lacks one. A play
 * url comes back encrypted through showPlayUrlSuccess or showPlayUrlWithKey, is decrypted and
 * passed to startPlayback, and the player, scroll and refresh callbacks then share currentVideo,
 * currentPlayItem, savedTranslationY and scrollOffset until stopPlaybackImmediately ends playback.
 */
package com.calnelio.video.module.home.feed;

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
import com.calnelio.base.common.videoplayer.controller.VideoController;
import com.calnelio.base.common.videoplayer.controller.VideoController.Builder;
import com.calnelio.base.common.videoplayer.controller.VideoController.PlayerControl;
import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;
import com.calnelio.base.common.videoplayer.util.ViewTranslator;
import com.calnelio.base.ui.fragment.BaseLazyFragment;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.FunRefreshLayout;
import com.calnelio.business.common.ad.AdLoader;
import com.calnelio.business.common.ad.AdLoader.AdListener;
import com.calnelio.business.common.model.CategoryInfo;
import com.calnelio.business.common.ui.dialog.ShareDialog;
import com.calnelio.business.common.ui.dialog.ShareDialog.ShareData;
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
import com.calnelio.video.lib.R;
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
 * Acts as the click listener handed to the adapter, the ad loader's listener, and the view the
 * presenter reports list, play url and failure results to.
 */
public class VideoFeedFragment
        extends BaseLazyFragment
        implements View.OnClickListener,
        AdListener,
        VideoListView {
    /**
     * Category index from the arguments; lazyLoad turns it into a 0/1 flag for the presenter, and
     * the detail screen receives it unchanged.
     */
    int categoryPosition = 0;
    private CategoryInfo mCategory;
    private FunLoadingStateView mLoadingStateView;
    private FunRecycleView mRecyclerView;
    private FunRefreshLayout mRefreshLayout;
    private RelativeLayout mFloatContainer;
    private VideoPlayerView mVideoPlayerView;
    private ImageView mPlayerMask;
    private VideoFeedAdapter adapter;
    /**
     * Set by lazyLoad and cleared by either list result; while it is true the refresh and
     * load-more callbacks finish at once, so only one list request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * Read from the arguments and consumed by the first shouldLoad call, which forces one load
     * even when the list already has data.
     */
    private boolean shouldPullRefresh;
    private View mLoadingIndicator;
    private ProgressBar mProgressBar;
    /**
     * Grid cell being played; while the floating player covers it, the cell is INVISIBLE and not
     * clickable, and every stop path restores both.
     */
    private View currentPlayItem;
    private VideoController playerController;
    private VideoPresenterBinder presenter;
    /**
     * Page count from the latest successful response; readPage wraps back to 1 once it passes this
     * value.
     */
    private int totalPage;
    private ShareDialog shareDialog;
    /**
     * Both counters start at 1, are restored in initPageInfo and advance by one after each
     * non-empty page; currentPage resets on a new day and readPage wraps at totalPage.
     */
    private int currentPage = 1;
    private int readPage = 1;
    /**
     * Non-null only while a video has been started or is waiting for its delayed start; the
     * delayed runnable in startPlayback checks it, so clearing it cancels a start that is still
     * pending.
     */
    private volatile VideoInfo currentVideo = null;
    /**
     * Runs the progress updates and the delayed playback start; onDestroy clears every callback on
     * it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the batches of share-url requests after onResume and after each page; onDestroy clears
     * it too.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * The same list instance is given to the adapter and to DetailDataHolder, so every change here
     * must be followed by an adapter notify.
     */
    private ArrayList<VideoInfoAndAd> mDataList = new ArrayList<>();
    private GridLayoutManager layoutManager;
    private AdLoader adLoader;
    /**
     * Adapts the player view to the controller's interface; full screen is judged by the
     * activity's requested orientation, not by the current configuration.
     */
    private PlayerControl playerControl = new PlayerControl() {
        @Override
        public void start() {
            mVideoPlayerView.start();
        }

        @Override
        public void pause() {
            mVideoPlayerView.pause();
        }

        @Override
        public int getDuration() {
            return mVideoPlayerView.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return mVideoPlayerView.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            mVideoPlayerView.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return mVideoPlayerView.isPlaying();
        }

        @Override
        public boolean isComplete() {
            // Always reports not complete, so the controller never sees an ended video through
            // this interface.
            return false;
        }

        @Override
        public int getBufferPercentage() {
            return mVideoPlayerView.getBufferPercentage();
        }

        @Override
        public boolean isFullScreen() {
            return getActivity().getRequestedOrientation()
                    == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || getActivity().getRequestedOrientation()
                    == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        @Override
        public void toggleFullScreen() {
            if (isFullScreen()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Asks for sensor landscape, which follows both landscape directions, and uses
                // plain landscape below Gingerbread, where the sensor constant does not exist.
                getActivity().setRequestedOrientation(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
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
     * Moves the floating player with the grid. accumulatedDy counts scrolling since the list last
     * came to rest; at rest the current translation becomes the new base. Example: base 300 and
     * 120 px scrolled down gives 300 - 120 = 180.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        int accumulatedDy;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                savedTranslationY = mFloatContainer.getTranslationY();
                accumulatedDy = 0;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // In full screen the container fills the screen and the grid cannot scroll, so no
            // offset is applied.
            if (playerControl.isFullScreen()) {
                return;
            }
            accumulatedDy += dy;
            scrollOffset = -accumulatedDy;
            updateFloatPosition(false);

            // Stop playback once the playing item scrolls out of view
            if (currentVideo != null) {
                // The video's stored position is compared with the visible adapter range; once the
                // playing cell is fully outside it, playback stops instead of floating over other
                // cells.
                int currentPos = currentVideo.getPosition();
                if (currentPos < layoutManager.findFirstVisibleItemPosition()
                        || currentPos > layoutManager.findLastVisibleItemPosition()) {
                    stopPlaybackImmediately();
                }
            }
        }
    };

    /**
     * Updates the thin progress bar once a second in thousandths. Example: 30000 ms played of
     * 120000 gives 1000 * 30000 / 120000 = 250, and 40% buffered gives 400. It reposts itself only
     * while the duration is non-zero, so the loop ends when the player reports no duration.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playerController == null || playerControl == null) {
                return;
            }
            // The thin bar is shown only while the controller's own overlay is hidden, so the two
            // never appear together.
            if (playerController.isShowing()) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            int position = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();
            if (duration != 0) {
                // The multiplication uses long, so a duration of several hours cannot overflow int
                // before the division.
                long pos = 1000L * position / duration;
                int percent = playerControl.getBufferPercentage() * 10;

                mProgressBar.setProgress((int) pos);
                mProgressBar.setSecondaryProgress(percent);

                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The three argument keys must match the ones onCreate reads back.
     */
    public static VideoFeedFragment newInstance(CategoryInfo category, int position, boolean pullRefresh) {
        VideoFeedFragment fragment = new VideoFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("category", category);
        bundle.putBoolean("pullRefresh", pullRefresh);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Events with source 0 are the ones this fragment posts from toggleFavorite, so they are
     * ignored here; for any other source the whole grid is redrawn, but only when the event's
     * video id is in the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteEvent event) {
        if (event == null || event.source == 0) return;
        int position = -1;

        for (int i = 0; i < mDataList.size(); i++) {
            VideoInfo videoInfo = mDataList.get(i);
            if (videoInfo.getId() == event.videoInfo.getId()) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        Log.d("FunVideo", "执行了onResume");
        super.onResume();
        Log.d("FunVideo", "执行了onResume,mDataList.size()===" + mDataList.size());
        // Asks again for the share url of every entry that still has none, scanning from the end;
        // the zero delay makes the loop run after the current main-thread work.
        if (mDataList != null && mDataList.size() > 0) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = mDataList.size() - 1; i >= 0; i--) {
                        if (mDataList.get(i).getShareUrl() == null) {
                            fetchPlayUrl(mDataList.get(i).getId());
                        }
                    }
                }
            }, 0);
        }
        if (mDataList != null && mDataList.size() > 0) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("FunVideo", "执行了onCreate");
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        mCategory = (CategoryInfo) bundle.getSerializable("category");
        shouldPullRefresh = bundle.getBoolean("pullRefresh");
        categoryPosition = bundle.getInt("position", 0);
        Log.d("FunVideo", "position=================" + categoryPosition);
        // Must run after mCategory is set, because the page record is looked up by its category
        // id.
        initPageInfo();
        // The ad loader is created only when a non-empty id is configured; its results come back
        // through the AdListener methods at the end of the class.
        String postId = KeyManager.getGDTChannelId();
        if (!TextUtils.isEmpty(postId)) {
            adLoader = new AdLoader(getActivity(), postId, VideoFeedFragment.this);
            adLoader.loadAd();
        }
    }

    /**
     * Restores the page counters for this category. The stored date is parsed as epoch
     * milliseconds. Example: page 5 saved yesterday gives currentPage 1, while readPage keeps its
     * stored value, and a stored 0 or less becomes 1.
     */
    protected void initPageInfo() {
        PageInfo pageBean = DatabaseManager.getInstance().getPageInfo(mCategory.getCategory_id());
        readPage = pageBean.getReadPage();
        Log.d("FunVideo", "initPage2,mReadPage=====" + readPage);
        if (readPage <= 0) {
            readPage = 1;
        }

        if (!TextUtils.isEmpty(pageBean.getDate())) {
            if (!DateUtils.isToday(Long.parseLong(pageBean.getDate()))) {
                currentPage = 1;
            } else {
                currentPage = pageBean.getPage();
            }
        } else {
            currentPage = 1;
        }
        Log.d("FunVideo", "initPage2,mCurrentPage=====" + currentPage);
        LogUtils.log("FunVideo",
                "get video page by category id:" + mCategory.getCategory_id() +
                        "--- init page:" + currentPage);
    }

    /**
     * A pending pull-refresh forces one load; otherwise a load happens only when the list is empty
     * and the base class also allows it, so revisiting a filled tab does not reload.
     */
    @Override
    protected boolean shouldLoad() {
        if (shouldPullRefresh) {
            shouldPullRefresh = false;
            return true;
        }
        Log.d("FunVideo","checkEnableFetchData222,结果是===" + (mDataList.size() <= 0));
        Log.d("FunVideo","checkEnableFetchData222,结果是===" + super.shouldLoad());
        return mDataList.size() <= 0 && super.shouldLoad();
    }

    @Override
    protected void onViewReady(View v, Bundle savedInstanceState) {
        // presenter is assigned only in setBinder, so lazyLoad needs that call to have happened
        // before it runs.
        new VideoPresenter(this, getActivity()).bind(v);
        mLoadingStateView = v.findViewById(R.id.loading_state_view);
        mRecyclerView = v.findViewById(R.id.fun_recycleView);
        mRefreshLayout = v.findViewById(R.id.fun_refreshLayout);
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Loading more is refused in full screen, and both indicators are finished so the
                // layout does not keep spinning.
                if (playerControl.isFullScreen()) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else if (!isLoading) {
                    Log.d("FunVideo","正在刷新，执行了onLoadMore，执行了fetchDatatrue");
                    lazyLoad(false);
                } else {
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                }
            }
        });

        // While the header is pulled or released, its offset replaces the scroll offset so the
        // floating player moves with the content.
        mRefreshLayout.setFunRefreshListener(new FunRefreshLayout.RefreshListener() {
            @Override
            public void onPulling(float percent, int offset, int refreshHeight, int extendHeight) {
                scrollOffset = offset;
                updateFloatPosition(false);
            }

            @Override
            public void onReleasing(float percent, int offset, int refreshHeight, int extendHeight) {
                scrollOffset = offset;
                updateFloatPosition(false);
            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (playerControl.isFullScreen()) {
                    Log.d("FunVideo","正在刷新，执行了onRefresh，isFullScreen");
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else if (!isLoading) {
                    Log.d("FunVideo","正在刷新，执行了onRefresh，执行了fetchDatatrue");
                    lazyLoad(true);
                } else {
                    Log.d("FunVideo","正在刷新，执行了onRefresh，isLoading为true");
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                }
            }
        });
        mFloatContainer = v.findViewById(R.id.layout_float_video_container);
        mVideoPlayerView = v.findViewById(R.id.video_player_view);
        // The player starts in its small-screen mode inside the floating container.
        mVideoPlayerView.setIsSmallScreen(true);
        mLoadingIndicator = v.findViewById(R.id.video_progress_loading);
        mProgressBar = v.findViewById(R.id.video_progress_bar);
        mPlayerMask = v.findViewById(R.id.video_player_mask);

        mRecyclerView.addOnScrollListener(scrollListener);
        mVideoPlayerView.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the player is prepared, but the cover mask and
                // loading indicator stay until the first frame is drawn.
                mVideoPlayerView.start();
                mFloatContainer.setVisibility(View.VISIBLE);
                mVideoPlayerView.setVisibility(View.VISIBLE);
                mLoadingIndicator.setVisibility(View.VISIBLE);
                mPlayerMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (currentPlayItem != null) {
                    currentPlayItem.setClickable(true);

                }
                // On completion the cell is shown again, portrait is forced, the container goes
                // back to zero translation and the progress loop stops.
                mFloatContainer.setVisibility(View.INVISIBLE);
                currentPlayItem.setVisibility(View.VISIBLE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewTranslator.of(mFloatContainer).translateY(0);
                mProgressBar.setVisibility(View.GONE);
                mainHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (currentPlayItem != null) {
                    currentPlayItem.setClickable(true);
                    currentPlayItem.setVisibility(View.VISIBLE);
                }
                mFloatContainer.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mainHandler.removeCallbacks(progressUpdater);

                return true;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // On the first frame the mask and loading indicator are hidden and a new
                // controller is built for this video, then hidden, so it shows only when the user
                // asks for it.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mainHandler.post(progressUpdater);
                    mVideoPlayerView.setVisibility(View.VISIBLE);
                    mLoadingIndicator.setVisibility(View.GONE);
                    mPlayerMask.setVisibility(View.GONE);
                    setupPlayer();
                    playerController.hide();
                    playerController.setTitle(currentVideo.getTitle());
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mLoadingIndicator.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mLoadingIndicator.setVisibility(View.GONE);
                }

                return false;
            }
        });


        // Two columns with 4 dp gaps between cells and none at the outer edges; the span count
        // here and in the decoration must agree.
        layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new VideoFeedAdapter(this, this, mDataList);
        mRecyclerView.setAdapter(adapter);

        int spanCount = 2;
        int spacing = ScreenUtils.dpToPx(4.0F);
        boolean includeEdge = false;
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

        // An empty list at view creation shows the loading state until the first result arrives.
        if (mDataList.size() <= 0) {
            mLoadingStateView.setState(LoadingState.LOADING, "");
            mLoadingStateView.setVisibility(View.VISIBLE);
        } else {
            mLoadingStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Releases any previous controller first so that only one controller is attached to the
     * floating container at a time.
     */
    private void setupPlayer() {
        if (playerController != null) {
            playerController.release();
            playerController = null;
        }
        playerController = new Builder(getActivity(), playerControl, null)
                .setTitle(currentVideo.getTitle()).setVideoView(mVideoPlayerView)
                .canControlBrightness(true)
                .canControlVolume(true)
                .canSeekVideo(true)
                .setBackIcon(R.drawable.video_top_back)
                .setPauseIcon(R.drawable.ic_media_pause)
                .setPlayIcon(R.drawable.ic_media_play)
                .setFullScreenIcon(R.drawable.ic_media_fullscreen_stretch)
                .build(mFloatContainer);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    /**
     * Only pauses; the player keeps its state and is released only by the stop paths or onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoPlayerView != null) {
            mVideoPlayerView.pause();
        }
    }

    /**
     * Clearing currentVideo first also cancels a delayed start in startPlayback that has not run
     * yet. Called when the cell scrolls away, when the detail screen opens and when a new page
     * arrives.
     */
    public void stopPlaybackImmediately() {
        LogUtils.log("FunVideo","----stopPlaybackImmediately----");
        currentVideo = null;
        if (currentPlayItem != null) {
            currentPlayItem.setClickable(true);
        }
        mFloatContainer.setVisibility(View.INVISIBLE);
        if (currentPlayItem != null) {
            currentPlayItem.setVisibility(View.VISIBLE);
        }

        mLoadingIndicator.setVisibility(View.GONE);
        mVideoPlayerView.setVisibility(View.INVISIBLE);
        mVideoPlayerView.release();
    }

    /**
     * Does its own resizing only once a controller exists. Portrait restores the small height and
     * the saved translation and re-enables grid scrolling; landscape fills the screen at
     * translation 0, sets the window fullscreen flag and locks scrolling. The controller is
     * released in both cases.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        if (mFloatContainer == null || playerController == null) {
            super.onConfigurationChanged(config);
        } else {
            ViewGroup.LayoutParams layoutParams = mFloatContainer.getLayoutParams();
            playerController.release();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.height = (int) getResources().getDimension(R.dimen.video_height);
                layoutParams.width = ScreenUtils.getScreenX();
                ViewTranslator.of(mFloatContainer).translateY(savedTranslationY);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mRecyclerView.setEnableScroll(true);
            } else {
                layoutParams.height = ScreenUtils.getScreenY();
                layoutParams.width = ScreenUtils.getScreenX();
                ViewTranslator.of(mFloatContainer).translateY(0);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mRecyclerView.setEnableScroll(false);
            }

            mFloatContainer.setLayoutParams(layoutParams);
            super.onConfigurationChanged(config);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        // Cancels every request tagged with this fragment, which covers the share-url requests
        // from fetchPlayUrl.
        OkGo.getInstance().cancelTag(this);
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        if (mVideoPlayerView != null) {
            mVideoPlayerView.release();
        }
        playerController = null;
    }

    @Override
    public void onClick(View view) {
        // Only views whose tag holds a VideoInfo are handled; any other click is ignored.
        VideoInfo videoInfo = (VideoInfo) view.getTag();
        if (videoInfo == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.rl_playContainer) {
            DetailDataHolder.getInstance().setModel(mDataList);
            // The list is handed to DetailDataHolder before opening, and the playback position is
            // read before stopPlaybackImmediately releases the player, so the detail screen can
            // continue from it.
            VideoDetailNavigator.open(getActivity(), videoInfo.getId(),categoryPosition, playerControl.getCurrentPosition(), currentPage,readPage);
            Log.d("FunVideo","带传入的position=====" + categoryPosition);
            stopPlaybackImmediately();
        } else if (id == R.id.iv_share) {
            showShareDialog(videoInfo, view);
        } else if (id == R.id.iv_favorite) {
            toggleFavorite(videoInfo, view);
        }else if (id == R.id.rl_bottom) {
            DetailDataHolder.getInstance().setModel(mDataList);
            VideoDetailNavigator.open(getActivity(), videoInfo.getId(),categoryPosition, playerControl.getCurrentPosition(), currentPage,readPage);
            Log.d("FunVideo","带传入的position=====" + categoryPosition);
            stopPlaybackImmediately();
        }
    }

    /**
     * The share url comes from fetchPlayUrl and may still be null if that request has not
     * completed.
     */
    protected void showShareDialog(VideoInfo videoInfo, View view) {
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setShareData(new ShareData(videoInfo.getShareTitle(),
                videoInfo.getShareContent(), videoInfo.getShareImagUrl(), videoInfo.getShareUrl()));
        shareDialog.show();
    }

    /**
     * The database is changed first; the model, the icon and the event change only when the
     * database reports more than zero rows. The event carries source 0 so that this fragment's own
     * handler skips it.
     */
    protected void toggleFavorite(VideoInfo videoInfo, View view) {
        if (videoInfo.isFavorite()) {
            long result = DatabaseManager.getInstance().removeFavorite(videoInfo.getId());
            if (result > 0) {
                videoInfo.setFavorite(false);
                ((ImageView) view).setImageResource(R.mipmap.icon_video_collect_white);
                EventBus.getDefault().post(new FavoriteEvent(videoInfo, false, 0));
            }
        } else {
            long result = DatabaseManager.getInstance().addFavorite(videoInfo.getId(),
                    JSON.toJSONString(videoInfo));
            if (result > 0) {
                ((ImageView) view).setImageResource(R.mipmap.icon_video_collect_pressed);
                videoInfo.setFavorite(true);
                // Leaves a flag in shared preferences after a new favorite is added.
                SharedPrefs.getInstance().putString("NEWFAVOR", "YES");
                EventBus.getDefault().post(new FavoriteEvent(videoInfo, true, 0));
            }
        }
    }


    /**
     * The loading view is shown only for an empty list; with existing content the request runs
     * without covering it.
     */
    @Override
    protected void lazyLoad(boolean isRefresh) {
        Log.d("FunVideo","执行了fetchData");

        if (mDataList.size() <= 0) {
            mLoadingStateView.setState(LoadingState.LOADING, "");
            mLoadingStateView.setVisibility(View.VISIBLE);
        } else {
            mLoadingStateView.setVisibility(View.GONE);
        }
        isLoading = true;
        // The category flag is 0 only for the first category and 1 for all others.
        presenter.loadVideoList(isRefresh, mCategory.getCategory_id(),categoryPosition == 0 ? 0:1,currentPage,readPage);
        Log.d("FunVideo", "position222222=================" + categoryPosition);
        Log.d("FunVideo","执行了fetchData,mCurrentPage===" + currentPage);
        Log.d("FunVideo","执行了fetchData,mCurrentPage===" + readPage);
    }

    @Override
    public void setBinder(VideoPresenterBinder presenter) {
        this.presenter = presenter;
    }


    /**
     * An empty first result shows NO_DATA and returns without advancing the counters. Otherwise
     * the counters are saved before they are incremented. Example: with totalPage 10 and readPage
     * 10, 10 is saved and readPage becomes 11, then wraps to 1.
     */
    @Override
    public void showVideoListSuccess(boolean isRefresh, int totalPage, List<VideoInfo> videoInfoList) {
        Log.d("FunVideo","执行了showVideoListSuccess");
        this.totalPage = totalPage;
        if (mDataList.size() <= 0) {
            if (videoInfoList.size() <= 0) {
                mLoadingStateView.setState(LoadingState.NO_DATA, "");
                mLoadingStateView.setVisibility(View.VISIBLE);
                isLoading = false;
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore(true);
                return;
            } else {
                mLoadingStateView.setState(LoadingState.SUCCESS, "");
                mLoadingStateView.setVisibility(View.GONE);
            }
        }
        if(videoInfoList != null && videoInfoList.size() > 0){
            LogUtils.log("FunVideo",
                    "showVideoListSuccess mCurrentPage:" + currentPage +
                            "----mReadPage:" + readPage);
            DatabaseManager.getInstance().savePageInfo(new PageInfo(mCategory.getCategory_id(),currentPage,readPage));
            currentPage += 1;
            readPage += 1;
            if(readPage > totalPage){
                readPage = 1;
            }
        }
        Log.d("FunVideo","加一之后的值为============mCurrentPage"+currentPage+"mReadPage==========" + readPage);

        // Playback stops before the list grows because a refresh shifts every position and the
        // floating player would then cover the wrong cell.
        stopPlaybackImmediately();
        Log.d("FunVideo","执行了showVideoListSuccess,videoInfoList=====" + videoInfoList.toString());
         ArrayList<VideoInfoAndAd> tempList = new ArrayList<>();
        for (VideoInfo info : videoInfoList) {
            tempList.add(VideoInfoAndAd.getVideoInfoAndAdForType(0, info));
        }
        Log.d("FunVideo","执行了showVideoListSuccess,tempList=====" + tempList.toString());
        // A refresh puts the new entries at the top; loading more appends them.
        if (isRefresh) {
            mDataList.addAll(0, tempList);
        } else {
            mDataList.addAll(tempList);
        }

        // Each entry without a share url gets its own request, including older entries whose
        // earlier request failed.
        if (mDataList.size() > 0) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (mDataList.get(i).getShareUrl() == null) {
                            fetchPlayUrl(mDataList.get(i).getId());
                        }
                    }
                }
            }, 0);
        }
        Log.d("FunVideo","执行了showVideoListSuccess,mDataList=====" + mDataList.get(0).getShareUrl());

        adapter.notifyDataSetChanged();
        isLoading = false;
        mRefreshLayout.finishRefresh(true);
        mRefreshLayout.finishLoadMore(true);
    }


    // Requests the encrypted share url of a video and stores the decrypted value in the list
    private void fetchPlayUrl(final int videoId) {
        // The request is tagged with this fragment so that onDestroy can cancel it.
        String url = "http://api.feedhost.example/api/v3/detail";
        GetRequest request = OkGo.<String>get(url).tag(this)
                .params("act", "getPaly")
                .params("id",videoId)
                .params("device",DeviceUtils.getDeviceId());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only an HTTP success with a status field equal to "200" writes the decrypted
                // data, into every entry with the same id; any other status only logs the message,
                // and a JSON error is printed and dropped.
                if (response.getRawResponse().isSuccessful()) {
                    try {
                        if(new JSONObject(response.body()).optString("status") != null){
                            if (new JSONObject(response.body()).optString("status").equals("200")) {
                                if (new JSONObject(response.body()).optString("data") != null) {
                                    String data = new JSONObject(response.body()).optString("data");
                                    String newData = decryptData(data);
                                    Log.d("FunVideo", "newData=========" + newData);
                                    for (int i = 0; i < mDataList.size(); i++) {
                                        if (mDataList.get(i).getId() == videoId) {
                                            mDataList.get(i).setShareUrl(newData);
                                            Log.d("FunVideo", "getData=========" + "第" + i + "个数据" + newData);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                String message = new JSONObject(response.body()).optString("message");
                                Log.d("FunVideo","" + message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.d("FunVideo","onError" + response.toString());
            }
        });
    }

    /**
     * Decrypts with the public key held by KeyManager.
     */
    public String decryptData(String data) {
        return CryptoUtils.decrypt(KeyManager.getPublic(), data);
    }
    /**
     * With an empty list the error view tells a network error apart from a server error; with
     * content on screen the error is not shown. isLoading is cleared in both cases so the user can
     * retry.
     */
    @Override
    public void showVideoListFailure(ApiException e) {
        Log.d("FunVideo","执行了showVideoListFailure");
        if (mDataList.size() <= 0) {
            if (ApiExceptionUtils.isNetworkError(e)) {
                mLoadingStateView.setState(LoadingState.NET_ERROR, "");
            } else {
                mLoadingStateView.setState(LoadingState.SERVER_ERROR, e.message);
            }
            mLoadingStateView.setVisibility(View.VISIBLE);
        } else {
            mLoadingStateView.setVisibility(View.GONE);
        }
        isLoading = false;
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

    /**
     * Without a stored public key the presenter is asked to fetch one, and the result comes back
     * through showPlayUrlWithKey; a url that decrypts to empty text clears currentVideo instead of
     * playing.
     */
    @Override
    public void showPlayUrlSuccess(VideoInfo videoInfo, String playUrl, View view) {
        Log.d("FunVideo","执行了showPlayUrlSuccess");
        String publicKey = KeyManager.getPublic();
        if (TextUtils.isEmpty(publicKey)) {
            presenter.requestPublicKey(videoInfo, playUrl, view);
        } else {
            String videoUrl = CryptoUtils.decrypt(KeyManager.getPublic(), playUrl);
            if (TextUtils.isEmpty(videoUrl)) {
                clearCurrentVideo();
            } else {
                startPlayback(videoInfo, view, videoUrl);
                Log.d("FunVideo","执行了showPlayUrlSuccess,decodeUrl====" + videoUrl);
            }
        }
    }

    /**
     * Records the video in history and loads its cover into the mask. A tap on the cell that is
     * already playing with the container visible is ignored; a different cell makes the previous
     * one visible and clickable again.
     */
    private void startPlayback(final VideoInfo videoInfo, final View v, final String decodeUrl) {
        DatabaseManager.getInstance().addHistory(videoInfo.getId(), JSON.toJSONString(videoInfo));
        Glide.with(getActivity()).load(videoInfo.getImage()).placeholder(R.drawable.ic_default_small).centerCrop().crossFade().into(mPlayerMask);
        if(currentPlayItem != null){
            if(currentPlayItem != v){
                currentPlayItem.setClickable(true);
                currentPlayItem.setVisibility(View.VISIBLE);
                currentPlayItem = v;
            }else if(mFloatContainer.getVisibility() == View.VISIBLE){
                return;
            }
        }else{
            currentPlayItem = v;
        }
        currentPlayItem.setClickable(false);
        // The video being started; a stop during the delay clears it again.
        currentVideo = videoInfo;

        // The start waits 100 ms. If a stop or a failure clears currentVideo in that time, the
        // runnable only restores the cell.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentVideo == null) {
                    LogUtils.log("FunVideo","---playVideo---delay play but mCurrentPlayVideoInfo is Released");
                    if (currentPlayItem != null) {
                        currentPlayItem.setClickable(true);
                        currentPlayItem.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                synchronized (currentVideo) {
                    v.setVisibility(View.INVISIBLE);
                    if (playerController != null) {
                        playerController.release();
                        playerController.show();
                    }
                    mFloatContainer.setVisibility(View.VISIBLE);
                    mPlayerMask.setVisibility(View.VISIBLE);
                    // The container must already be VISIBLE here because updateFloatPosition does
                    // nothing while it is hidden.
                    updateFloatPosition(true);
                    mLoadingIndicator.setVisibility(View.VISIBLE);
                    mVideoPlayerView.setVisibility(View.VISIBLE);
                    mVideoPlayerView.setVideoPath(decodeUrl);
                }

            }
        }, 100);

    }

    @Override
    public void onVideoUnavailable(VideoInfo videoInfo, View view) {
        // Only a failure for the video that is current clears it; a late failure for an earlier
        // video is ignored.
        if (currentVideo != null && currentVideo.getId() == videoInfo.getId()) {
            clearCurrentVideo();
        }
    }

    @Override
    public void showPlayUrlWithKey(VideoInfo videoInfo, String key, String result, View view) {
        // Decrypts with the key from KeyManager, the same way showPlayUrlSuccess does once a key
        // is stored.
        String videoUrl = CryptoUtils.decrypt(KeyManager.getPublic(), result);
        if (TextUtils.isEmpty(videoUrl)) {
            clearCurrentVideo();
        } else {
            startPlayback(videoInfo, view, videoUrl);
        }
    }

    @Override
    public void onPlayUrlFailed(VideoInfo videoInfo, String url, View view) {
        // Clearing currentVideo makes a pending delayed start give up.
        clearCurrentVideo();
    }

    /**
     * Base translation of the floating container, set when playback starts and again each time the
     * grid comes to rest.
     */
    private float savedTranslationY;
    /**
     * Offset since that base, taken from the grid scroll (negated) or from the refresh header's
     * pull offset.
     */
    private float scrollOffset;
    // Keeps the floating player aligned with the item it plays
    private void updateFloatPosition(boolean isClick) {
        if (mFloatContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        float offset = 0;

        // A start measures the cell against the container on screen after resetting the
        // translation. Example: cell top at y 820 and container top at y 300 give 520, which also
        // becomes the base. Scrolling then applies 520 plus scrollOffset.
        if (isClick) {
            ViewTranslator.of(mFloatContainer).translateY(0);
            int[] currentVideoPos = new int[2];
            int[] floatContainerPos = new int[2];
            currentPlayItem.getLocationOnScreen(currentVideoPos);
            mFloatContainer.getLocationOnScreen(floatContainerPos);
            int top = currentVideoPos[1] - floatContainerPos[1];
            offset = top;
            savedTranslationY = top;
        } else {
            offset = scrollOffset;
        }
        ViewTranslator.of(mFloatContainer).translateY(offset + (isClick ? 0 : savedTranslationY));
    }

    /**
     * Only clears the field; views stay as they are until a stop path or the delayed start
     * restores the cell.
     */
    private void clearCurrentVideo() {
        currentVideo = null;
    }

    /**
     * Loaded ads are not used here.
     */
    @Override
    public void onAdsLoaded(List<NativeExpressADView> adViews) {

    }
    /**
     * A closed ad is passed to the adapter, but only after the adapter has been created.
     */
    @Override
    public void onAdClosed(NativeExpressADView ad) {
        if (adapter != null) {
            adapter.addAd(ad);
        }
    }

}
