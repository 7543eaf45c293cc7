/*
 * Shows a vertical, full-screen feed of videos with one video per page, starting from the list
 * held by DetailDataHolder and the video id passed in the intent. The layout manager's page
 * callbacks drive the flow. onPageSelected calls playVideo, which binds the page on screen. When
 * that page's entry has a URL without ".mp4", playVideo calls fetchVideoDetail, whose reply writes
 * a decrypted URL into videoList and rebinds pages. Near the end of the list, loadVideoList
 * appends the next server page and advances currentPage. onClick handles each page's favorite and
 * share buttons, and the lifecycle methods pause or release the player last bound.
 */
package com.calnelio.video.module.detail.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calnelio.base.util.DeviceUtils;
import com.calnelio.base.util.ScreenUtils;
import com.calnelio.base.util.ToastUtils;
import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;
import com.calnelio.base.ui.activity.BaseActivity;
import com.calnelio.base.ui.widget.CustomTypefaceView;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.common.share.ShareHelper;
import com.calnelio.business.common.model.CategoryInfo;
import com.calnelio.business.core.model.page.PageInfo;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.video.util.SharedPrefs;
import com.calnelio.video.util.ToastHelper;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.detail.data.DetailDataHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreen02Activity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    private TitleBar titleBar;
    private SwipeBackLayout swipeBackLayout;
    /**
     * A fixed category built in onCreate; loadVideoList saves its page record under this
     * category's id.
     */
    private CategoryInfo categoryInfo;
    private boolean isFavorite;
    /**
     * Player of the page last bound by playVideo. It stays null until the first page is played, so
     * the lifecycle methods check it before use.
     */
    private VideoPlayerView videoPlayer;
    private ImageView playImage;
    private ImageView thumbImage;
    private RelativeLayout playButtonLayout;
    private ProgressBar loadingBar;
    /**
     * Both handlers post to the main looper, so their runnables run on the UI thread after
     * onCreate returns.
     */
    private Handler checkHandler = new Handler(Looper.getMainLooper());
    private Handler fetchHandler = new Handler(Looper.getMainLooper());
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Id from the intent, -1 when absent; setupViewPager uses it to find the starting page.
     */
    private int videoId;
    private int progress;
    /**
     * Intent value that chooses the list flag: 0 sends is_hot 0, and any other value sends 1.
     */
    private int categoryPosition;
    /**
     * Index into videoList of the page being played; playVideo, beginPlay, the button handlers and
     * fetchVideoDetail all read the entry at this index.
     */
    private int currentIndex;
    private int initialPosition = 0;
    /**
     * Position of the last released page; 0 doubles as "not set yet" in onPageRelease.
     */
    private int lastPosition = 0;
    private boolean isAutoPlay = true;
    private RecyclerView recyclerView;
    private ViewPagerLayoutManager layoutManager;
    private VideoPagerAdapter adapter;
    private ArrayList<VideoInfo> videoList = new ArrayList<>();
    /**
     * Set while a list request is in flight, so onPageSelected does not start a second one.
     */
    private boolean isLoading;
    int page ;
    /**
     * Page number sent to the list endpoint; each successful load that is not a refresh adds one
     * to it.
     */
    private int currentPage;
    /**
     * Sent as totalpage; the intent value, with default 0, replaces this initial 1.
     */
    private int readPage = 1;
    private int scrollOffset = 0;
    private int pageStep = 1;

    /**
     * Builds the screen from the intent and the shared list, queues the URL requests and sets up
     * the pager. The order matters: videoList must be filled before setupViewPager looks up the
     * starting page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MyFullScreen02","执行了onCreate方法111111111111111111111111111111");
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_full_screen02, null);
        setContentView(contentView);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEnableGesture(true);
        // Swipe-back starts from the left edge over half the screen width; for example, a 1080 px
        // wide screen gives a 540 px edge zone.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        int width = ScreenUtils.getScreenX();
        swipeBackLayout.setEdgeSize(width / 2);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        categoryInfo = new CategoryInfo();
        categoryInfo.setName("最新");
        // Category 4 matches the category_id that loadVideoList always sends.
        categoryInfo.setCategory_id(4);
        if (DetailDataHolder.getInstance().getModel()!=null){
            // Only references are copied, so later appends change videoList alone. The VideoInfo
            // objects are shared with the holder, though, so URL updates show in both.
            ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) DetailDataHolder.getInstance().getModel();
            videoList.addAll(list);
        }

        // With the default -1 no entry matches, and the feed opens at the first page.
        videoId = intent.getIntExtra("video_id", -1);
        loadingBar = findViewById(R.id.video_progress_loading);
        isFavorite = DatabaseManager.getInstance().isFavorite(videoId);
        progress = intent.getIntExtra("progress", 0);
        categoryPosition = intent.getIntExtra("position", 0);
        Log.d("MyFullScreen02", "传过来的position=========" + categoryPosition);
        currentPage = intent.getIntExtra("mcurrentPage",0);
        readPage = intent.getIntExtra("mReadPage",0);
        Log.d("MyFullScreen02", "mcurrentPage?====="+currentPage);
        Log.d("MyFullScreen02", "mReadPage?====="+readPage);
        Log.d("MyFullScreen02","mDataList.size=================>>>>>"+videoList.size());
        Log.d("MyFullScreen02","mDataList.size=================>>>>>"+videoList.size());
        if (videoList.size()>0){
            Log.d("MyFullScreen02","mDataList.size=================>>>>>"+videoList.get(0).getShareUrl());
        }
        // Both runnables use a zero delay, so they run after onCreate returns. By then
        // setupViewPager has created the adapter that the success path of fetchVideoDetail
        // notifies.
        if (videoList.size()>0){
            fetchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Requests the URL of the video the screen was opened for.
                    fetchVideoDetail(videoId);
                    Log.d("MyFullScreen02", "执行了oncreate,getData(videoId)=================>>>>>mVideoId====" + videoId);
                }
            }, 0);
            //在oncreate里面执行获取shareurl的方法
            checkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // One detail request is sent for every entry with no share URL. Each success
                    // binds that entry's pages again, so N missing URLs cause N refreshes.
                    for (int i = videoList.size() - 1; i >= 0; i--) {
                        Log.d("MyFullScreen02","mDataList.get(i).getShareUrl()==="+videoList.get(i).getShareUrl()+"i====="+i);
                        if (videoList.get(i).getShareUrl() != null) {
                        } else {
                            fetchVideoDetail(videoList.get(i).getId());
                        }
                    }
                }
            }, 0);
        }
        titleBar = findViewById(R.id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must come after videoList is filled, because the starting page is found by scanning that
        // list.
        setupViewPager();

    }

    /**
     * Both request builders tag with this activity, so cancelTag drops their pending callbacks
     * before the views go away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MyFullScreen02","执行了onStart方法111111111111111111111111111111");
    }

    /**
     * Links the RecyclerView to a vertical paging layout manager and to an adapter that holds the
     * same videoList object. Appends and URL updates therefore reach the adapter without copying.
     */
    private void setupViewPager() {
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        adapter = new VideoPagerAdapter(this, videoList, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
       //判断当前视频在列表中的位置
        if (videoList.size() > 0) {
            // The loop does not stop at the first match, so the last duplicate wins. For example,
            // ids [7, 3, 7] with videoId 7 give initialPosition 2.
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getId() == videoId) {
                    initialPosition = i;
                    currentIndex = i;
                }
            }
        }
        // Zero offset lines the starting page up with the top of the list.
        layoutManager.scrollToPositionWithOffset(initialPosition, 0);


        layoutManager.setOnViewPagerListener(new ViewPagerListener() {
            @Override
            public void onInitComplete() {
                Log.d("MyFullScreen02", "onInitComplete");
                // Passing 0 leaves currentIndex as the loop above set it. With initialPosition 5,
                // the video at index 5 plays.
                playVideo(0);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                if (thumbImage != null) {
                    thumbImage.setVisibility(View.VISIBLE);
                }
                if (lastPosition == 0) {
                    lastPosition = position;
                }
                Log.d("MyFullScreen02", "释放时MyCurrentPosition====="+lastPosition);
                Log.d("MyFullScreen02", "释放时position====="+position);

                if(Math.abs(lastPosition-position) > 1){
                    Log.d("MyFullScreen02", "释放时绝对值大于1");
                } else{
                    Log.d("MyFullScreen02", "释放位置:" + position + " 下一页:" + isNext);
                    int index;
                    // index is a child index within the RecyclerView's attached views. Moving
                    // forward releases the first child, and moving back releases the second.
                    if (isNext) {
                        index = 0;
                    } else {
                        index = 1;
                    }
                    Log.d("MyFullScreen02", "释放时MyCurrentPosition的值改变为====="+position);
                    releasePlayer(index, position,lastPosition);

                    lastPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                Log.d("MyFullScreen02", "释放后选中位置:" + position + "  是否是滑动到底部:" + isBottom);

                if (thumbImage != null) {
                    thumbImage.setVisibility(View.VISIBLE);
                }
                // Prefetch the next page when five or fewer items remain and no page is loading.
                // For example, with 20 items, selecting position 15 triggers a load.
                if (videoList.size()- position<=5 && !isLoading) {
                    loadVideoList(false);
                }
                // playVideo keeps currentIndex for position 0 (its "unset" value), so a swipe back
                // to the first video sets it here.
                currentIndex = position;
                // Binds and starts the newly selected page.
                playVideo(position);
            }
        });
    }

    /**
     * Requests the play URL for one video id, decrypts it, and stores it on every matching list
     * entry.
     */
    private void fetchVideoDetail(final int videoId) {
        Log.d("MyFullScreen02", "执行了getData=================>>>>>mVideoId====" + videoId);
        // The request carries this activity as its tag, so onDestroy can cancel it.
        String url = "http://api.service.example/api/v3/detail";
        OkGo.<String>get(url)
                .tag(this)
                .params("act", "getPaly")
                .params("id", videoId)
                .params("device", DeviceUtils.getDeviceId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only a successful HTTP status is parsed; any other status is only
                        // logged.
                        if (response.getRawResponse().isSuccessful()) {
                            Log.d("MyFullScreen02", "getData=========数据获取成功");
                            Log.d("MyFullScreen02", "getData=========response.body" + response.body().toString());
                            try {
                                if (new JSONObject(response.body()).optString("status") != null) {
                                    // The status field must equal the string 200; any other value
                                    // logs the server's message and changes nothing.
                                    if (new JSONObject(response.body()).optString("status").equals("200")){
                                        if (new JSONObject(response.body()).optString("data")!=null){
                                            // The data field holds encrypted text, which
                                            // decryptContent turns into the play URL.
                                            String encryptShareUrl = new JSONObject(response.body()).optString("data");
                                            String newData = decryptContent(encryptShareUrl);
                                            Log.d("MyFullScreen02", "newData=========" + newData);
                                            // A decrypted value without ".mp4", or none at all,
                                            // only shows a toast and leaves the list as it was.
                                            if (newData==null||!newData.contains(".mp4")){
                                                ToastHelper.show(
                                                        Toast.makeText(FullScreen02Activity.this, "获取播放地址失败", Toast.LENGTH_LONG),
                                                        700);
                                            }else {
                                                // Every entry with this id is updated, so duplicate
                                                // ids all receive the URL. A reply for another item
                                                // binds only its pages, so the page on screen keeps
                                                // a pause; only its own reply binds and starts it.
                                                boolean onScreen = videoList.get(currentIndex).getId() == videoId;
                                                for(int i = 0 ;i<videoList.size();i++){
                                                    if (videoList.get(i).getId()==videoId){
                                                        videoList.get(i).setShareUrl(newData);
                                                        videoList.get(i).setShareTitle(videoList.get(i).getTitle());
                                                        if (!onScreen) {
                                                            adapter.notifyItemChanged(i);
                                                        }
                                                    }
                                                }
                                                if (onScreen) {
                                                    // Rebinding all pages makes bindItem give the
                                                    // current page's player the new .mp4 path. beginPlay
                                                    // then checks the URL again and starts the player,
                                                    // because the URL now contains ".mp4".
                                                    adapter.notifyDataSetChanged();
                                                    beginPlay(true);
                                                }
                                                Log.d("MyFullScreen02", "mdatalist.=========" + videoList.get(currentIndex).getShareUrl());
                                            }
                                        }
                                    }else {
                                        String message = new JSONObject(response.body()).optString("message");
                                        Log.d("MyFullScreen02",""+message);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("MyFullScreen02", "getData=========数据获取失败");
                            Log.d("MyFullScreen02", "getData=========response.body" + response.body().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.d("MyFullScreen02", "onError" + response.toString());
                    }
                });
    }
    /**
     * Requests the next page of the feed and appends its entries to videoList. A refresh sends the
     * same request but does not advance currentPage. The only caller shown passes false.
     */
    protected void loadVideoList(final boolean isRefreshing) {
        Log.d("MyFullScreen02", "执行了-------------------》fetchData");
        Log.d("MyFullScreen02", "执行了-------------------》fetchData，Config.API_VERSION1");
        // Set before the request is sent and cleared in both callbacks, so an early selection
        // cannot send the same page twice.
        isLoading = true;
        String url = "http://api.service.example/api/v2/index";
        Log.d("MyFullScreen02", "执行了-------------------》fetchData+page=" + page);
        Log.d("MyFullScreen02", "执行了-------------------》fetchData,mcurrentPage===" + currentPage);
        Log.d("MyFullScreen02", "执行了-------------------》fetchData,mReadPage===" + readPage);
        Log.d("MyFullScreen02", "执行了-------------------》fetchData,position===" + categoryPosition);
        OkGo.<String>get(url)
                .tag(this)
                .params("act", "getList")
                .params("page", currentPage)
                .params("category_id", 4)
                .params("is_hot", categoryPosition==0?0:1)
                .params("totalpage",readPage)
                .params("version",1)
                .params("device", DeviceUtils.getDeviceId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Cleared before any parsing, so an unusable reply does not block later
                        // prefetches.
                        isLoading = false;
                        if (response.getRawResponse().isSuccessful()) {
                            try {
                                if (new JSONObject(response.body()).optString("status") != null) {
                                    if (new JSONObject(response.body()).optString("status").equals("200")) {
                                        JSONObject data = new JSONObject(response.body()).optJSONObject("data");
                                        Log.d("MyFullScreen02", "执行了-------------------》fetchData" + data);
                                        if (data != null) {
                                            if (!isRefreshing){
                                                // For example, a request for page 3 that succeeds
                                                // moves currentPage to 4, so the next prefetch asks
                                                // for page 4.
                                                currentPage++;
                                            }
                                            Log.d("MyFullScreen02", "执行了-------------------》fetchData,mcurrentPage2222222222============" + currentPage);
                                            //保存当前分页信息
                                            PageInfo pageBean = new PageInfo(categoryInfo.getCategory_id(),currentPage,currentPage);
                                            DatabaseManager.getInstance().savePageInfo(pageBean);
                                            if (data.optJSONArray("list") != null) {
                                                JSONArray jsonArray = data.optJSONArray("list");
                                                Log.d("MyFullScreen02", "执行了-------------------》数组长度" + jsonArray.length());
                                                // optString gives an empty string for a missing
                                                // field. An entry without shareUrl therefore gets
                                                // "", which is not null and lacks ".mp4", so
                                                // playVideo requests its detail when the page is
                                                // shown.
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                                    VideoInfo videoInfo = new VideoInfo();
                                                    videoInfo.setId(jsonObject.optInt("id"));
                                                    videoInfo.setTitle(jsonObject.optString("title"));
                                                    videoInfo.setImage(jsonObject.optString("image"));
                                                    videoInfo.setSource_name(jsonObject.optString("source_name"));
                                                    videoInfo.setShareUrl(jsonObject.optString("shareUrl"));
                                                    videoInfo.setCatch_view(jsonObject.optString("catch_view"));
                                                    videoInfo.setShareTitle(jsonObject.optString("title"));
                                                    videoInfo.setShareContent(jsonObject.optString("shareContent"));
                                                    videoInfo.setShareImagUrl(jsonObject.optString("shareImagUrl"));

                                                    // Appends to the same list object the adapter reads,
                                                    // so getItemCount grows at once.
                                                    videoList.add(videoInfo);
                                                }
                                                data.optInt("page");
                                                Log.d("MyFullScreen02", "执行了-------------------》fetchData"+videoList.size());
                                                // The notify is queued on the view's message queue
                                                // and runs after this callback returns.
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        String message = new JSONObject(response.body()).optString("message");
                                        Log.d("MyFullScreen02", "" + message);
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
                        // Clearing the flag lets the next selection near the end try again.
                        isLoading = false;
                        Log.d("MyFullScreen02", "执行了-------------------》fetchData出错了");
                    }
                });

    }
    /**
     * 解密
     * 使用公钥将内容解密 得到解密后的内容
     * @param content 加密的内容
     * @return 解密后的内容
     */
    public String decryptContent(String content) {
        // The caller treats a null result, or one without ".mp4", as a failure.
        String publicKey = KeyManager.getPublic();
        return CryptoUtils.decrypt(publicKey, content);
    }

    /**
     * Binds the page on screen: it records a history entry, finds that page's player and controls,
     * and either starts playback or asks for a URL. It also installs the player and button
     * listeners. Each call replaces the listeners and the view fields with those of the current
     * page.
     */
    private void playVideo(int position) {

        loadingBar.setVisibility(View.VISIBLE);

        // Position 0 leaves currentIndex as it stands; see the call from onInitComplete.
        if (position != 0) {
            currentIndex = position;
            Log.d("MyFullScreen02", "playVideo的当前位置是=======================" + position +" "+videoList.size());
        }
        Log.d("MyFullScreen02","mCurrentIndex=================="+currentIndex);
        // Each play stores a history row keyed by the entry's id, holding the entry as JSON.
        DatabaseManager.getInstance().addHistory(
                videoList.get(currentIndex).getId(),
                JSON.toJSONString(videoList.get(currentIndex)));
        Log.d("MyFullScreen02", "NEWHISTORY");
        // The first attached child is taken as the page on screen. All later control calls act on
        // the views found here.
        final View itemView = recyclerView.getChildAt(0);
        videoPlayer = itemView.findViewById(R.id.video_player_view);
        playImage = itemView.findViewById(R.id.img_play);
        playButtonLayout = itemView.findViewById(R.id.btn_onclick);
        thumbImage = itemView.findViewById(R.id.img_thumb);
        thumbImage.setVisibility(View.VISIBLE);
        SharedPrefs.getInstance().putString("NEWHISTORY", "YES");
        // A URL that is present but has no ".mp4" needs a detail request, and that reply binds and
        // starts the page. A null URL goes to the else branch. This check is case-sensitive, while
        // beginPlay and the button handlers lowercase the URL first.
        if (videoList.get(currentIndex).getShareUrl() != null&&!videoList.get(currentIndex).getShareUrl().contains(".mp4")) {
            Log.d("MyFullScreen02", "playVideo,position==" + currentIndex);
            Log.d("MyFullScreen02", "playVideo,需要获取url" + videoList.get(currentIndex).getShareUrl());
            fetchVideoDetail(videoList.get(currentIndex).getId());

        } else {
            videoPlayer.setEnabled(true);
            playImage.setEnabled(true);
            videoPlayer.start();
            Log.d("MyFullScreen02", "playVideo,position==" + currentIndex);
            Log.d("MyFullScreen02", "playVideo,不需要获取url" + videoList.get(currentIndex).getShareUrl());
            if (thumbImage != null) {
                thumbImage.setVisibility(View.VISIBLE);
            }
            //如果当前播放位置不为0的话  隐藏loadingbar
            if (videoPlayer.getCurrentPosition()!=0){
                loadingBar.setVisibility(View.GONE);
            }

        }
        // 记录正在播放视频
        final MediaPlayer[] mediaplayer = new MediaPlayer[1];
        Log.d("MyFullScreen02", "playVideo,video_progress_loading显示==");
        // 全屏视频播放控制
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoPlayer.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("MyFullScreen02", "onPrepared");
                if (playImage != null) { // 关闭播放图标
                    playImage.animate().alpha(0).start();
                }
                loadingBar.setVisibility(View.VISIBLE);
                if(thumbImage != null) {
                    thumbImage.setVisibility(View.VISIBLE);
                }
                videoPlayer.start();

            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("MyFullScreen02", "onCompletion");

                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 播放出错时暂停播放并显示封面
                Log.d("MyFullScreen02", "onError");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.pause();
                loadingBar.setVisibility(View.GONE);
                thumbImage.setVisibility(View.VISIBLE);
                return true;
            }


            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                mediaplayer[0] = mp;
                Log.d("MyFullScreen02", "onInfo " + what);
                // Looping is turned on at every info event, so a video repeats until the page is
                // left.
                mp.setLooping(true);// 设置循环播放
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) { // 视频第一帧开始播放
                    Log.d("MyFullScreen02", "onInfo,第一帧");
                    loadingBar.setVisibility(View.GONE);
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {// 缓冲开始
                    // 显示等待动画
                    Log.d("MyFullScreen02", "onInfo,暂停播放");
                    loadingBar.setVisibility(View.VISIBLE);
                    // 显示视频背景
                    if(thumbImage != null) {
                        thumbImage.animate().alpha(1).start();
                    }
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) { // 缓冲结束
                    Log.d("MyFullScreen02", "onInfo,缓冲后重新播放");
                    // 隐藏等待动画
                    loadingBar.setVisibility(View.GONE);
                    // 关闭视频背景
                    if(thumbImage != null) {
                        thumbImage.animate().alpha(0).start();
                    }
                }
                // Runs for every info code: once the player is playing past position 0, the cover
                // and loading bar are hidden even if no rendering-start event came.
                if (videoPlayer.isPlaying() && videoPlayer.getCurrentPosition() > 0) {// 视频已经播放
                    Log.d("MyFullScreen02", "onInfo,封面消失之谜");
                    // 关闭视频背景
                    if (thumbImage != null) {
                        thumbImage.animate().alpha(0).start();
                    }
                    loadingBar.setVisibility(View.GONE);
                }
                return false;
            }
        });

        /**
         * 中间的控制视频播放的按钮
         */
        playButtonLayout.setOnClickListener(new View.OnClickListener() {
            // Each listener keeps its own flag: true at first and false after its first pause.
            boolean canPlay = true;
            @Override
            public void onClick(View v) {
                if (videoPlayer.isPlaying()) {
                    Log.d("MyFullScreen02", "btn_onclick，isPlaying:" + videoPlayer.isPlaying());
                    playImage.animate().alpha(1).start();
                    loadingBar.setVisibility(View.GONE);
                    videoPlayer.pause();
                    canPlay = false;
                } else {
                    Log.d("MyFullScreen02", "btn_onclick，isPlaying:" + videoPlayer.isPlaying());
                    Log.d("MyFullScreen02", "btn_onclick，从暂停状态启动");
                    if (videoList.get(currentIndex).getShareUrl()!=null&&!videoList.get(currentIndex).getShareUrl().toLowerCase().contains(".mp4")){
                        fetchVideoDetail(videoList.get(currentIndex).getId());
                        Log.d("MyFullScreen02", "btn_onclick，从暂停状态启动，获取getData");
                    }else {
                        beginPlay(canPlay);
                        Log.d("MyFullScreen02", "btn_onclick，从暂停状态启动，播放");
                    }
                }
            }
        });

        // Same toggle as the centre button, but on the play icon itself, with its own flag.
        playImage.setOnClickListener(new View.OnClickListener() {
            boolean canPlay = true;
            @Override
            public void onClick(View v) {
                if (videoPlayer.isPlaying()) {
                    Log.d("MyFullScreen02", "imgPlay，isPlaying:" + videoPlayer.isPlaying());
                    playImage.animate().alpha(1).start();
                    loadingBar.setVisibility(View.GONE);
                    videoPlayer.pause();
                    canPlay = false;
                }else {
                    if (videoList.get(currentIndex).getShareUrl()!=null&&!videoList.get(currentIndex).getShareUrl().toLowerCase().contains(".mp4")){
                        fetchVideoDetail(videoList.get(currentIndex).getId());
                    }else {
                        beginPlay(canPlay);
                    }
                }
            }
        });
    }
    /**
     * Starts the current page, or requests its URL when the lowercased URL has no ".mp4". The
     * icons fade only when the player reports a position past 0.
     */
    private void beginPlay(boolean canPlay){
        Log.d("MyFullScreen02", "beginPlay，isPlaying:" + videoPlayer.isPlaying());
        Log.d("MyFullScreen02", "beginPlay,position==" + currentIndex);
        if (videoList.get(currentIndex).getShareUrl()!=null&&!videoList.get(currentIndex).getShareUrl().toLowerCase().contains(".mp4")){
            Log.d("MyFullScreen02", "beginPlay,需要获取url" + videoList.get(currentIndex).getShareUrl());
            fetchVideoDetail(videoList.get(currentIndex).getId());
        }else {
            Log.d("MyFullScreen02", "beginPlay,不需要获取url" + videoList.get(currentIndex).getShareUrl());
            videoPlayer.start();
            if (videoPlayer.getCurrentPosition()!=0){
                playImage.animate().alpha(0).start();
                if (thumbImage != null) {
                    thumbImage.animate().alpha(0).start();
                    Log.d("MyFullScreen02", "btn_onclick，让封面消失2222");
                }
            }
        }
    }

    /**
     * The screen stays on only between onResume and onPause. Playback is not restarted here: the
     * cover and play icon are shown fully, and the user taps to continue.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MyFullScreen02", "执行了onresume");
        getWindow().addFlags((WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        if (thumbImage != null) {
            thumbImage.animate().alpha(1
            ).start();
        }

        if (playImage != null) {// 播放状态
            playImage.animate().alpha(1).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags((WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        Log.d("MyFullScreen02", "执行了onPause");
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        Log.d("MyFullScreen02", "执行了onStop");
    }

    /**
     * Releases the player in the attached child at index. It does nothing when exactly one page is
     * visible and that page is the released position. For example, if the first and last visible
     * positions are both 6 and position is 6, the player is kept.
     */
    private void releasePlayer(int index, int position,int lastPosition) {
        Log.d("MyFullScreen02", "释放的位置是" + index);
        if (thumbImage != null) {
            thumbImage.setVisibility(View.VISIBLE);
        }
        final View itemView = recyclerView.getChildAt(index);
        Log.d("MyFullScreen02", "释放,first可见位置是========="+layoutManager.findFirstVisibleItemPosition());
        Log.d("MyFullScreen02", "释放,last可见位置是=========="+layoutManager.findLastVisibleItemPosition());
        if (layoutManager.findFirstVisibleItemPosition()==position&&layoutManager.findFirstVisibleItemPosition()==layoutManager.findLastVisibleItemPosition()){
            Log.d("MyFullScreen02", "释放,特殊位置不做处理");
        }else {
            // Moving forward: the released page keeps its cover visible.
            if (index == 0) {
                // 说明是向上滑动 并且index为0 是第一个  滑动到第二个
                Log.d("MyFullScreen02","index=0,释放了新解析的位置");
                VideoPlayerView player = itemView.findViewById(R.id.video_player_view);
                ImageView imageView = itemView.findViewById(R.id.img_thumb);
                ImageView imgPlay = itemView.findViewById(R.id.img_play);
                player.release();
                imageView.setVisibility(View.VISIBLE);
                imgPlay.animate().alpha(0).start();
            }
            // Moving back: the released page's cover is hidden, and both branches fade its play
            // icon out.
            if (index ==1){
                VideoPlayerView player = itemView.findViewById(R.id.video_player_view);
                ImageView imageView = itemView.findViewById(R.id.img_thumb);
                ImageView imgPlay = itemView.findViewById(R.id.img_play);
                Log.d("MyFullScreen02","index=1,释放了已有位置");
                player.release();

                imageView.setVisibility(View.GONE);
                imgPlay.animate().alpha(0).start();
            }
        }
    }

    @Override
    public void onClick(View v) {

        VideoInfo info = (VideoInfo) v.getTag();
        if (info != null) {
            Log.d("MyFullScreen02","onClick初始isFavorite======"+info.isFavorite());
            final int id = v.getId();
            if (id == R.id.btn_favorite) {// 收藏视频
                toggleFavorite(info,v);

            } else if (id == R.id.iv_qq_share) {
                if (info != null && ShareHelper.isQQInstalled()) {
                    // 设置QQ视频分享
                    shareVideo(QQ.NAME, info);
                }

            } else if (id == R.id.iv_wx_share) {
                if (info != null && ShareHelper.isWeChatInstalled()) {
                    // 微信视频分享
                    shareVideo(Wechat.NAME, info);
                }

            } else if (id == R.id.iv_friends_share) {
                if (info != null && ShareHelper.isWeChatInstalled()) {
                    // 朋友圈
                    shareVideo(WechatMoments.NAME, info);
                }

            }

        }
    }

    /**
     * Flips the favorite state of one entry. The database change comes first, and the page and the
     * event are updated only when the database reports a result above 0. The holder is found by
     * the position that bindItem stored on the entry, and the count shows only 1 or 0.
     */
    protected void toggleFavorite(VideoInfo info,View v) {
        VideoPagerAdapter.VideoViewHolder holder = (VideoPagerAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(info.getPosition());
        Log.d("MyFullScreen02", "当前点击的是第" + info.getPosition() + "个item");

        if (info.isFavorite()) {
            long result = DatabaseManager.getInstance().removeFavorite(info.getId());
            if (result > 0) {
                info.setFavorite(false);
                holder.favoriteIcon.setImageResource(R.mipmap.icon_video_collect_white);
                holder.favoriteCount.setTextColor(Color.WHITE);
                holder.favoriteCount.setText("0");
                EventBus.getDefault().post(new FavoriteEvent(info, false,0));
            }
        } else {
            long result = DatabaseManager.getInstance().addFavorite(info.getId(), JSON.toJSONString(info));
            if (result > 0) {
                SharedPrefs.getInstance().putString("NEWFAVOR", "YES");
                info.setFavorite(true);
                holder.favoriteIcon.setImageResource(R.mipmap.icon_video_collect_pressed);
                // The same red that bindItem uses for a favorite page.
                holder.favoriteCount.setTextColor(0xfff44336);
                holder.favoriteCount.setText("1");
                EventBus.getDefault().post(new FavoriteEvent(info, true,0));
            }
        }
}

    /**
     * @param info:要分享的视频信息
     * @description: 分享
     */
    private void shareVideo(String platform, VideoInfo info) {
        info.setShareTitle(info.getTitle());

        // 初始化分享SDK
        MobSDK.init(getApplicationContext());
        ShareSDK.initSDK(this);
        ShareHelper.share(platform, info.getShareTitle(),
                info.getShareContent(), info.getShareImagUrl(),
                info.getShareUrl(), this);
    }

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

    /**
     * Pager adapter over the activity's own videoList object. Each bind loads the cover and player
     * path and sets the favorite state and button tags for one entry.
     */
    class VideoPagerAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<VideoInfo> videoList;
        private View.OnClickListener clickListener;
        /**
         * Holder of the most recent bind; bindItem writes it first and then works through it.
         */
        public VideoViewHolder currentHolder;
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoViewHolder) holder, position);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }
        public VideoPagerAdapter(Context context, ArrayList<VideoInfo> data,
                                 View.OnClickListener onClickListener) {
            videoList = data;
            this.context = context;
            clickListener = onClickListener;
        }

        public VideoViewHolder createItem(ViewGroup parent, int viewType) {
            // With a null parent the item root's XML layout params are not applied; the
            // RecyclerView gives the item its defaults.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, null);
            return new VideoViewHolder(itemView);
        }

        /**
         * Stores the position and the stored favorite state on the entry, so toggleFavorite can
         * find this holder and onClick can read the state. A player path is set only for URLs
         * containing ".mp4"; other URLs pause the player, and a null URL leaves it as it was.
         */
        public void bindItem(VideoViewHolder holder, int position) {
            currentHolder = holder;
            if (videoList != null && videoList.size() > 0) {
                VideoInfo info = videoList.get(position);
                info.setPosition(position);
                boolean isFavorite = DatabaseManager.getInstance().isFavorite(info.getId());
                info.setFavorite(isFavorite);
                Log.d("MyFullScreen02","MyAdapter里面的isFavorite======"+isFavorite);
                Glide.with(context)
                        .load(info.getImage())
                        .placeholder(R.mipmap.newwork_error)
                        .centerCrop()
                        .into(currentHolder.thumbView);
                if (info.getShareUrl() != null) {
                    if (info.getShareUrl()!=null&&info.getShareUrl().contains(".mp4")) {
                        currentHolder.player.setVideoPath(info.getShareUrl());
                    }else {
                        currentHolder.player.pause();
                    }
                }

                currentHolder.titleView.setText(info.getTitle());
                if (info.getCatch_view()!=null){
                    // The play count comes from catch_view; an entry parsed without that field has
                    // an empty count before the suffix.
                    currentHolder.sourceView.setText(info.getCatch_view() + "次播放");
                }else {
                    currentHolder.sourceView.setText("0" + "次播放");
                }
                currentHolder.favoriteIcon.setImageResource(
                        isFavorite ? R.mipmap.icon_video_collect_pressed : R.mipmap.icon_video_collect_white);
                currentHolder.favoriteCount.setTextColor(
                        isFavorite ? 0xfff44336 : Color.WHITE);

                // isFavorite was just stored on info, so this branch matches the icon and colour
                // above.
                if (info.isFavorite()){
                    currentHolder.favoriteCount.setText("1");
                }else {
                    currentHolder.favoriteCount.setText("0");
                }

                // Tags tie each button to this entry, and the activity's onClick reads them back.
                currentHolder.favoriteButton.setTag(info);
                currentHolder.qqShareIcon.setTag(info);
                currentHolder.wxShareIcon.setTag(info);
                currentHolder.friendsShareIcon.setTag(info);
                currentHolder.favoriteButton.setOnClickListener(clickListener);
                currentHolder.qqShareIcon.setOnClickListener(clickListener);
                currentHolder.wxShareIcon.setOnClickListener(clickListener);
                currentHolder.friendsShareIcon.setOnClickListener(clickListener);
            }
            // The player's height is set to the screen height even when the list is empty.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.player.getLayoutParams();
            layoutParams.height = ScreenUtils.getScreenY();
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so entries appended by loadVideoList count as soon as they
            // are added.
            return videoList.size();
        }

        /**
         * A page still fading its play icon or cover is reused all the same, so a rebind after a
         * data change keeps the page whose player playVideo took (a new page would not play).
         */
        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return true;
        }

        /**
         * Caches the views of one page, looked up once when the holder is created.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView friendsShareIcon;
            VideoPlayerView player;
            LinearLayout favoriteButton;
            ImageView wxShareIcon;
            CustomTypefaceView titleView;
            TextView favoriteCount;
            TextView sourceView;
            ImageView favoriteIcon;
            ImageView qqShareIcon;
            ImageView thumbView;
            ImageView playIcon;
            public VideoViewHolder(View itemView) {
                super(itemView);
                player = itemView.findViewById(R.id.video_player_view);
                favoriteButton = itemView.findViewById(R.id.btn_favorite);
                titleView = itemView.findViewById(R.id.tv_video_title);
                favoriteCount = itemView.findViewById(R.id.tv_favorite_count);
                sourceView = itemView.findViewById(R.id.tv_video_source);
                favoriteIcon = itemView.findViewById(R.id.iv_favorite);
                qqShareIcon = itemView.findViewById(R.id.iv_qq_share);
                wxShareIcon = itemView.findViewById(R.id.iv_wx_share);
                friendsShareIcon = itemView.findViewById(R.id.iv_friends_share);
                thumbView = itemView.findViewById(R.id.img_thumb);
                playIcon = itemView.findViewById(R.id.img_play);
            }
        }


    }
}
