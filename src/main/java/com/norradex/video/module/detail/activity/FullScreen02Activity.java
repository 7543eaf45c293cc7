/*
 * Plays a list of videos full screen, one per vertically snapping page, starting at the video
 * whose id the launching intent names. The list comes from DetailDataHolder, and fetchList appends
 * further pages from the server as the user nears the end. A video without a usable address gets
 * one from fetchDetail, which decrypts the server's "data" field with decryptUrl and stores the
 * result on the list items. ViewPagerLayoutManager callbacks drive playVideo and releasePage, and
 * currentIndex, the index of the video on screen, is the state they share. Page buttons come back
 * to onClick, which toggles favorites through the database and EventBus or shares through
 * ShareSDK, whose results arrive through the PlatformActionListener methods.
 */
package com.norradex.video.module.detail.activity;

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
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.base.ui.widget.CustomTypefaceView;
import com.calnelio.business.common.share.ShareHelper;
import com.calnelio.business.common.model.CategoryInfo;
import com.calnelio.business.core.model.page.PageInfo;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.video.util.SharedPrefs;
import com.calnelio.video.util.ToastHelper;
import com.norradex.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.detail.data.DetailDataHolder;
import com.calnelio.video.module.detail.activity.ViewPagerLayoutManager;
import com.calnelio.video.module.detail.activity.ViewPagerListener;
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

public class FullScreen02Activity extends BaseActivity  implements View.OnClickListener,PlatformActionListener {


    /**
     * Lets a swipe from the left edge close the activity; onCreate widens the touch edge to half
     * the screen width.
     */
    private SwipeBackLayout swipeBackLayout;
    private RecyclerView recyclerView;
    private PageAdapter adapter;
    private ViewPagerLayoutManager layoutManager;
    /**
     * Id of the video the user opened, from the "video_id" extra, or -1 when the extra is absent;
     * setupRecycler matches it against the list to find the first page.
     */
    private int videoId;
    private int progress;
    private boolean isFavorite;
    private TitleBar titleBar;
    /**
     * Built in onCreate with category id 4; fetchList uses its id as the key of the PageInfo it
     * saves after each page.
     */
    private CategoryInfo category;
    private ProgressBar loadingProgress;
    /**
     * From the "position" extra; fetchList sends is_hot=0 when this is 0 and is_hot=1 for any
     * other value.
     */
    private int categoryPosition;
    /**
     * Page number sent with each list request, starting from the "mcurrentPage" extra; a
     * successful non-refresh reply that carries a data object moves it one page on.
     */
    private int currentPage;
    /**
     * Set when fetchList sends a request and cleared when the request succeeds or fails, so
     * onPageSelected never starts a second list request while one is in flight.
     */
    private boolean isLoading;
    /**
     * These four views belong to the page on screen; each playVideo call fetches them again from
     * that page, and beginPlay and the click handlers act on them.
     */
    private VideoPlayerView videoPlayerView;
    private ImageView imgThumb;
    private ImageView imgPlay;
    private RelativeLayout playButtonLayout;
    /**
     * Index in videoList of the video on screen; playVideo, beginPlay, fetchDetail and both
     * pause/play handlers all read it.
     */
    private int currentIndex;
    /**
     * Both handlers run on the main thread, so the tasks posted in onCreate touch the list and
     * views on the same thread as the UI.
     */
    private Handler shareHandler = new Handler(Looper.getMainLooper());
    private Handler dataHandler = new Handler(Looper.getMainLooper());
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Index of the opened video, found by id in setupRecycler; it stays 0 when no item matches.
     */
    private int startIndex = 0;
    /**
     * Position handled by the previous onPageRelease, where 0 counts as not yet set.
     */
    private int lastPosition = 0;
    private boolean isReady = true;

    /**
     * The adapter holds this same list object, so items fetchList appends and addresses
     * fetchDetail stores show up once the adapter is notified.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<>();
    private int offset = 0;
    private int pageStep = 1;
    /**
     * From the "mReadPage" extra and sent unchanged as the "totalpage" request parameter.
     */
    private int readPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MyFullScreen02", "执行了onCreate方法" + "111111111111111111111111111111");
        View view = LayoutInflater.from(this).inflate(R.layout.activity_full_screen02, null);
        setContentView(view);
        // The swipe-back layout comes from BaseActivity; gesture and edge tracking are turned on
        // before the edge size is set.
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEnableGesture(true);
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // For example, a screen 1080 pixels wide gives a 540-pixel edge zone, so a swipe starting
        // anywhere in the left half closes the screen.
        int screenWidth = ScreenUtils.getScreenX();
        swipeBackLayout.setEdgeSize(screenWidth / 2);
        //初始化信息
        Intent intent = getIntent();
        // Without an intent there is no video id to show, so the activity closes before any views
        // are set up.
        if (intent == null) {
            finish();
            return;
        }
        category = new CategoryInfo();
        category.setName("最新");
        category.setCategory_id(4);

        // The holder's items are added to this activity's own list, so later appends do not change
        // the holder's list, but both lists share the same VideoInfo objects and any field set on
        // them.
        if (DetailDataHolder.getInstance().getModel() != null) {
            ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) DetailDataHolder.getInstance().getModel();
            videoList.addAll(list);
        }

        // Read after the list is filled, so setupRecycler can look this id up among the items.
        videoId = intent.getIntExtra("video_id", -1);
        loadingProgress = this.findViewById(R.id.video_progress_loading);
        // Favorite state of the opened video as stored when the screen opens; bindHolder reads
        // each item's state again from the database.
        isFavorite = DatabaseManager.getInstance().isFavorite(videoId);
        progress = intent.getIntExtra("progress", 0);
        //得到当前页的位置
        categoryPosition = intent.getIntExtra("position", 0);
        Log.d("MyFullScreen02", "传过来的position=========" + categoryPosition);
        // Both numbers only feed the list request parameters in fetchList.
        currentPage = intent.getIntExtra("mcurrentPage", 0);
        readPage = intent.getIntExtra("mReadPage",0);
        Log.d("MyFullScreen02", "mcurrentPage?=====" + currentPage);
        Log.d("MyFullScreen02", "mReadPage?=====" + readPage);
        Log.d("MyFullScreen02", "mDataList.size=================>>>>>" + videoList.size());
        Log.d("MyFullScreen02", "mDataList.size=================>>>>>" + videoList.size());
        if (videoList.size() > 0) {
            Log.d("MyFullScreen02", "mDataList.size=================>>>>>" + videoList.get(0).getShareUrl());
        }
        //刚进入就获取第一个的VideoUrl
        if (videoList.size() > 0) {
            // Posting with a delay of 0 runs the task after onCreate returns, by which point
            // setupRecycler has built the adapter that fetchDetail's reply updates.
            dataHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchDetail(videoId);
                    Log.d("MyFullScreen02", "执行了oncreate,getData(videoId)=================>>>>>mVideoId====" + videoId);

                }
            }, 0);

            //获取每个item的分享链接shareUrl
            shareHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                        //防止开始前的url获取失败
                    for (int i = videoList.size() - 1; i >= 0; i--) {
                        Log.d("MyFullScreen02", "mDataList.get(i).getShareUrl()===" + videoList.get(i).getShareUrl() + "i=====" + i);
                        // Walks the list from the last item to the first and sends one detail
                        // request for each item whose address is still null; an id listed twice
                        // gets two requests, and each reply updates every item with that id.
                        if (videoList.get(i).getShareUrl() == null) {
                            fetchDetail(videoList.get(i).getId());
                        }
                    }
                }
            }, 0);


        }



        // The title bar's back button closes the activity, the same result as a swipe from the
        // edge.
        titleBar = findViewById(R.id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreen02Activity.this.finish();
            }
        });

        //初始化视图
        setupRecycler();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Every request from fetchDetail and fetchList is tagged with this activity, so this drops
        // replies that would otherwise touch the list or views after destruction.
        OkGo.getInstance().cancelTag(this);
        if (videoPlayerView != null)
            videoPlayerView.release();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MyFullScreen02", "执行了onStart方法" + "111111111111111111111111111111");

    }


    private void setupRecycler() {
        // The layout manager shows one full-height page at a time and reports page changes through
        // the listener set below.
        recyclerView = findViewById(R.id.recycler);
        //使用实现好的ViewPagerLayoutManager
        layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        // The activity is passed as the click listener, so favorite and share buttons on every
        // page come back to onClick.
        adapter = new PageAdapter(this, videoList, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The loop does not stop at a match, so when an id appears more than once the last match
        // wins: ids [7, 9, 7] with videoId 7 give startIndex 2.
        if (videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getId() == videoId) {
                    //把点击的位置赋值
                    startIndex = i;
                    //把视频位置赋值
                    currentIndex = i;
                }

            }
        }
        // An offset of 0 puts the opened item's top at the top of the list, so it fills the screen
        // at start.
        layoutManager.scrollToPositionWithOffset(startIndex, 0);


        // Release is reported for the page being left and selection for the page that settles;
        // these drive releasePage and playVideo.
        layoutManager.setOnViewPagerListener(new ViewPagerListener() {
            @Override
            public void onInitComplete() {
                // playVideo(0) keeps currentIndex as setupRecycler set it, so the first video
                // played is the opened one, not item 0.
                Log.d("MyFullScreen02", "onInitComplete");
                //初始化视频
                playVideo(0);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                if (imgThumb != null) imgThumb.setVisibility(View.VISIBLE);
                // The first release only records its position, because 0 stands for not yet set.
                if (lastPosition == 0) {
                    lastPosition = position;
                }

                Log.d("MyFullScreen02", "释放时MyCurrentPosition=====" + lastPosition);
                Log.d("MyFullScreen02", "释放时position=====" + position);
                //解决第一次i的位置和第二次的差距大于1的位置
                if (Math.abs(lastPosition - position) > 1) {
                    // A jump of more than one page skips the release and leaves lastPosition as it
                    // was: with lastPosition 3 and position 6 nothing is released.
                    Log.d("MyFullScreen02", "释放时绝对值大于1");
                    return;
                }

                Log.d("MyFullScreen02", "释放位置:" + position + " 下一页:" + isNext);
                // Scrolling forward releases child view 0, the page that moved off the top;
                // scrolling back releases child view 1.
                int index = isNext ? 0 : 1;
                Log.d("MyFullScreen02", "释放时MyCurrentPosition的值改变为=====" + position);
                //释放掉视频
                releasePage(index, position, lastPosition);
                // Recorded only after a release, so the next call compares against the last page
                // actually released.
                lastPosition = position;
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                Log.d("MyFullScreen02", "释放后选中位置:" + position + "  是否是滑动到底部:" + isBottom);
                // The cover is shown again before the new page plays, and the player's info
                // callbacks fade it out once frames render.
                if (imgThumb != null) {
                    imgThumb.setVisibility(View.VISIBLE);
                }

                // Prefetches when five or fewer items remain from the selected one and no page is
                // loading. For example, 20 items and position 15 gives 20 - 15 = 5, so the next
                // page is requested.
                if (videoList.size() - position <= 5 && !isLoading) {
                    fetchList(false);
                }

                // playVideo keeps currentIndex for position 0 (its "unset" value), so a swipe back
                // to the first video sets it here.
                currentIndex = position;
                // Each selection also re-attaches listeners and adds a history entry through
                // playVideo.
                playVideo(position);
            }
        });
    }


    /**
     * Requests the playable address for one video id. On success it decrypts "data" and stores the
     * result on every list item with that id. A reply for the page on screen rebinds all pages and
     * starts it; one for another item rebinds only that item's pages, so a pause on screen stays.
     */
    private void fetchDetail(final int videoId) {
        // The reply callbacks compare against the videoId parameter, which is final so the
        // anonymous callback can read it.
        Log.d("MyFullScreen02", "执行了getData=================>>>>>mVideoId====" + videoId);
        // The request is tagged with the activity so onDestroy's cancelTag drops it.
        String url = "http://api.videoapp.example/api/v3/detail";
        OkGo.<String>get(url)
                .tag(this)
                .params("act", "getPaly")
                .params("id", videoId)
                .params("device", DeviceUtils.getDeviceId())
                .execute(new StringCallback() {
                             @Override
                             public void onSuccess(Response<String> response) {
                                 // Only an HTTP success reply is parsed; any other reply is logged
                                 // and changes nothing.
                                 if (response.getRawResponse().isSuccessful()) {
                                     Log.d("MyFullScreen02", "getData=========数据获取成功");
                                     Log.d("MyFullScreen02", "getData=========response.body" + response.body().toString());
                                     try {
                                         // The body is parsed again for each field read; a status
                                         // other than "200" logs the server's message instead of
                                         // touching the list.
                                         if (new JSONObject(response.body()).optString("status") != null) {
                                             if (new JSONObject(response.body()).optString("status").equals("200")) {
                                                 if (new JSONObject(response.body()).optString("data") != null) {
                                                     String data = new JSONObject(response.body()).optString("data");
                                                     // Decrypts with the public key from KeyManager.
                                                     String newData = decryptUrl(data);
                                                     Log.d("MyFullScreen02", "newData=========" + newData);
                                                     // Only a decrypted value containing ".mp4" counts as
                                                     // playable here, and the match is case-sensitive.
                                                     // Other values, or none, leave the list unchanged
                                                     // and show a toast.
                                                     if (newData != null && newData.contains(".mp4")) {
                                                         // Worked out once before the loop, from the item on
                                                         // screen, so every matching index follows the same
                                                         // branch.
                                                         boolean onScreen = videoList.get(currentIndex).getId() == videoId;
                                                         for (int i = 0; i < videoList.size(); i++) {
                                                             if (videoList.get(i).getId() == videoId) {
                                                                 videoList.get(i).setShareUrl(newData);
                                                                 videoList.get(i).setShareTitle(videoList.get(i).getTitle());
                                                                 if (!onScreen) {
                                                                     // Only that one row is rebound, so the player on
                                                                     // screen keeps its state.
                                                                     adapter.notifyItemChanged(i);
                                                                 }
                                                             }
                                                         }
                                                         if (onScreen) {
                                                             // Rebinding all rows sets the new address on the
                                                             // page's player first, and beginPlay then starts it
                                                             // because the address now contains ".mp4".
                                                             adapter.notifyDataSetChanged();
                                                             beginPlay(true);
                                                         }
                                                         Log.d("MyFullScreen02", "mdatalist.=========" + videoList.get(currentIndex).getShareUrl());

                                                     } else {
                                                         // The toast is handed to ToastHelper with 700, and
                                                         // the item keeps its old address, so the next play
                                                         // attempt asks again.
                                                         ToastHelper.show(Toast.makeText(FullScreen02Activity.this, "获取播放地址失败", Toast.LENGTH_LONG), 700);
                                                     }

                                                 }
                                             } else {
                                                 // A non-200 status only logs the server's message,
                                                 // so the item keeps waiting for an address.
                                                 String message = new JSONObject(response.body()).optString("message");
                                                 Log.d("MyFullScreen02", "" + message);
                                             }
                                         }

                                     } catch (JSONException e) {
                                         // A body that is not valid JSON is logged here and leaves
                                         // the list unchanged.
                                         e.printStackTrace();
                                     }
                                 } else {
                                     Log.d("MyFullScreen02", "getData=========数据获取失败");
                                     Log.d("MyFullScreen02", "getData=========response.body" + response.body().toString());
                                 }

                             }

                             @Override
                             public void onError(Response<String> response) {
                                 // Network failure is only logged; nothing retries, and a later
                                 // play tap or page selection calls fetchDetail again.
                                 super.onError(response);
                                 Log.d("MyFullScreen02", "onError" + response.toString());
                             }
                         }

                );
    }

//获取列表数据
    int page = currentPage;

    /**
     * Requests the page currentPage names and appends its videos to the end of the list. For
     * example, currentPage 3 sends page=3; a successful reply with data moves it to 4, so the next
     * call asks for page 4. With isRefresh true the page number does not move.
     */
    protected void fetchList(boolean isRefresh) {
        Log.d("MyFullScreen02","执行了-------------------》fetchData");
        Log.d("MyFullScreen02","执行了-------------------》fetchData，Config.API_VERSION1");

            // Set before the request goes out, so a page selection during the request does not
            // send another.
            isLoading = true;
            String url = "http://api.videoapp.example/api/v2/index";
            Log.d("MyFullScreen02","执行了-------------------》fetchData+page="+page);
            Log.d("MyFullScreen02","执行了-------------------》fetchData,mcurrentPage==="+currentPage);
            Log.d("MyFullScreen02","执行了-------------------》fetchData,mReadPage==="+readPage);
            Log.d("MyFullScreen02","执行了-------------------》fetchData,position==="+categoryPosition);
            // The request carries the activity tag, so onDestroy cancels it with the detail
            // requests.
            OkGo.<String>get(url)
                    .tag(this)
                    .params("act", "getList")
                    .params("page", currentPage)
                    .params("category_id",4)
                    .params("is_hot",categoryPosition == 0 ? 0 : 1)
                    .params("totalpage",readPage)
                    .params("version",1)
                    .params("device",DeviceUtils.getDeviceId())
                    .execute(new StringCallback() {
                         @Override
                         public void onSuccess(Response<String> response) {
                             // Cleared as soon as any reply arrives, before the HTTP status is
                             // checked, so a failed status does not block later requests.
                             isLoading = false;
                             if (response.getRawResponse().isSuccessful()) {
                                 try {
                                     if (new JSONObject(response.body()).optString("status") != null) {
                                         if (new JSONObject(response.body()).optString("status").equals("200")) {
                                             JSONObject data = new JSONObject(response.body()).optJSONObject("data");
                                             Log.d("MyFullScreen02","执行了-------------------》fetchData"+data);
                                             if (data != null) {
                                                 if (!isRefresh) {
                                                     // The page number moves on only when the reply has a
                                                     // data object, even if that object has no list.
                                                     currentPage++;
                                                 }
                                                 Log.d("MyFullScreen02","执行了-------------------》fetchData,mcurrentPage2222222222============"+currentPage);
                                                 // The new page number is written as both page values
                                                 // of the saved PageInfo, keyed by category id 4.
                                                 PageInfo pageBean = new PageInfo(category.getCategory_id(), currentPage, currentPage);
                                                 DatabaseManager.getInstance().savePageInfo(pageBean);
                                                 // A missing or non-array "list" appends nothing and
                                                 // skips the adapter update.
                                                 if (data.optJSONArray("list") != null) {
                                                     JSONArray list = data.optJSONArray("list");
                                                     Log.d("MyFullScreen02","执行了-------------------》数组长度"+list.length());
                                                     for (int i = 0; i < list.length(); i++) {
                                                         JSONObject obj = list.optJSONObject(i);
                                                         VideoInfo videoInfo = new VideoInfo();
                                                         // optInt gives 0 for a missing id, and optString
                                                         // gives an empty string for a missing key, so a
                                                         // video without "shareUrl" gets "" rather than null,
                                                         // and playVideo then asks fetchDetail for its
                                                         // address.
                                                         videoInfo.setId(obj.optInt("id"));
                                                         videoInfo.setTitle(obj.optString("title"));
                                                         videoInfo.setImage(obj.optString("image"));
                                                         videoInfo.setSource_name(obj.optString("source_name"));
                                                         videoInfo.setShareUrl(obj.optString("shareUrl"));
                                                         videoInfo.setCatch_view(obj.optString("catch_view"));
                                                         videoInfo.setShareTitle(obj.optString("title"));
                                                         videoInfo.setShareContent(obj.optString("shareContent"));
                                                         videoInfo.setShareImagUrl(obj.optString("shareImagUrl"));
                                                         // Items are appended with no check for ids already
                                                         // in the list, so a repeated video gets a page of
                                                         // its own.
                                                         videoList.add(videoInfo);
                                                     }
                                                     int page = data.optInt("page");
                                                     Log.d("MyFullScreen02", "执行了-------------------》fetchData" + videoList.size());

                                                         // Posting defers the rebind until the recycler's
                                                         // current work is done, so it never lands in the
                                                         // middle of a layout or scroll pass.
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
                             // Clearing the flag here lets the next page selection near the end
                             // send the request again.
                             isLoading = false;
                             Log.d("MyFullScreen02","执行了-------------------》fetchData出错了");
                         }
                     }

                    );


    }

    /**
     * Returns whatever CryptoUtils returns for the content and KeyManager's public key;
     * fetchDetail accepts the result only when it is non-null and contains ".mp4".
     */
    public String decryptUrl(String content){
        String publicKey = KeyManager.getPublic();
        return CryptoUtils.decrypt(publicKey,content);
    }

    /***
     * @Desc 播放视频
     * @param position
     */

    private void playVideo(int position) {
        // The spinner stays up until a player callback, or the position check below, hides it.
        loadingProgress.setVisibility(View.VISIBLE);
        // Any non-zero position becomes the current index.
        if(position != 0){
            currentIndex = position;
        Log.d("MyFullScreen02", "playVideo的当前位置是=======================" + position +" "+videoList.size());
        }
        Log.d("MyFullScreen02", "mCurrentIndex==================" + currentIndex);
        // Each time a page plays, the item is written to history as JSON, and the "NEWHISTORY"
        // preference flag is set below.
        DatabaseManager.getInstance().addHistory(videoList.get(currentIndex).getId(), JSON.toJSONString(videoList.get(currentIndex)));
        Log.d("MyFullScreen02", "NEWHISTORY");




        //得到当前显示的item
        View itemView = recyclerView.getChildAt(0);
        // Child view 0 of the recycler is taken as the page on screen, and its player, play icon,
        // tap layout and cover replace the fields, so later taps act on this page.
        videoPlayerView = itemView.findViewById(R.id.video_player_view);
        imgPlay = itemView.findViewById(R.id.img_play);
        playButtonLayout = itemView.findViewById(R.id.btn_onclick);
        imgThumb = itemView.findViewById(R.id.img_thumb);
        imgThumb.setVisibility(View.VISIBLE);
        SharedPrefs.getInstance().putString("NEWHISTORY", "YES");


        // Here the ".mp4" test is case-sensitive and a null address counts as playable: "" from
        // fetchList leads to a detail request, while null goes straight to start.
        if (videoList.get(currentIndex).getShareUrl() != null && !videoList.get(currentIndex).getShareUrl().contains(".mp4")) {
            //地址不是mp4时先获取播放地址
            Log.d("MyFullScreen02", "playVideo,position==" + currentIndex);
            Log.d("MyFullScreen02", "playVideo,需要获取url" + videoList.get(currentIndex).getShareUrl());
            fetchDetail(videoList.get(currentIndex).getId());

        } else {
            //已有播放地址，直接播放
            videoPlayerView.setEnabled(true);
            // Play icon and player are enabled before start so taps on this page work once it
            // plays.
            imgPlay.setEnabled(true);
            videoPlayerView.start();

            Log.d("MyFullScreen02", "playVideo,position==" + currentIndex);
            Log.d("MyFullScreen02", "playVideo,不需要获取url" + videoList.get(currentIndex).getShareUrl());

            if (imgThumb != null) {
                imgThumb.setVisibility(View.VISIBLE);
            }



            // A non-zero position means the player already has frames, for example after a pause,
            // so the spinner goes away at once.
            if(videoPlayerView.getCurrentPosition()!=0){
           loadingProgress.setVisibility(View.GONE);}

        }


        // A one-element array lets the anonymous listener below keep the MediaPlayer it is handed,
        // since a captured local must be final.
        final MediaPlayer[] mediaPlayer = new MediaPlayer[1];
        Log.d("MyFullScreen02","playVideo,video_progress_loading显示==");
        // Full-screen window flags are set again each time a page plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Setting a listener on the page's player replaces any listener an earlier playVideo call
        // gave it.
        videoPlayerView.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("MyFullScreen02", "onPrepared");

                // Once prepared, the play icon fades out and playback starts even if start was
                // already called above.
                if (imgPlay != null) {
                    imgPlay.animate().alpha(0f).start();
                }
                loadingProgress.setVisibility(View.VISIBLE);
                if (imgThumb != null) {
                    imgThumb.setVisibility(View.VISIBLE);
                }

                videoPlayerView.start();
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("MyFullScreen02", "onCompletion");

                // Completion only hides the spinner; looping, turned on in onInfo, makes playback
                // repeat.
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("MyFullScreen02", "onError");

                // On a player error the screen is forced to portrait, playback paused and the
                // cover shown.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayerView.pause();
                loadingProgress.setVisibility(View.GONE);
                imgThumb.setVisibility(View.VISIBLE);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // onCompletion.
                return true;
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Looping is switched on at every info event, so a video that reports any event
                // plays again from the start when it ends.
                mediaPlayer[0] = mp;
                Log.d("MyFullScreen02", "onInfo " + what);
                mp.setLooping(true);
                // First rendered frame hides the spinner; a buffering start shows the spinner and
                // fades the cover in, and a buffering end reverses both.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    Log.d("MyFullScreen02", "onInfo,第一帧");
                    loadingProgress.setVisibility(View.GONE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.d("MyFullScreen02", "onInfo,暂停播放");
                    loadingProgress.setVisibility(View.VISIBLE);
                    if (imgThumb != null) {
                        imgThumb.animate().alpha(1f).start();
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log.d("MyFullScreen02", "onInfo,缓冲后重新播放");
                    loadingProgress.setVisibility(View.GONE);
                    if (imgThumb != null) {
                        imgThumb.animate().alpha(0f).start();
                    }
                }

                // Whatever the event, a playing video past position 0 hides the cover and the
                // spinner.
                if (videoPlayerView.isPlaying() && videoPlayerView.getCurrentPosition() > 0) {
                    Log.d("MyFullScreen02", "onInfo,封面消失之谜");
                    if (imgThumb != null) {
                        imgThumb.animate().alpha(0f).start();
                    }

                    loadingProgress.setVisibility(View.GONE);

                }
                // Returning false tells MediaPlayer the event was not handled.
                return false;
            }

        });


        //视频暂停的方法

        playButtonLayout.setOnClickListener(new View.OnClickListener() {
            // Each listener object has its own flag, and a new listener replaces the old one on
            // every playVideo call.
            boolean shouldPlay = true;


            @Override
            public void onClick(View v) {

                // A tap pauses a playing video and shows the play icon; on a paused video it first
                // checks the address and asks fetchDetail for one when it lacks ".mp4", in any
                // letter case, and plays otherwise.
                if (videoPlayerView.isPlaying()) {
                    Log.d("MyFullScreen02", "btn_onclick，isPlaying:" + videoPlayerView.isPlaying());
                    //设置播放暂停的按钮提示显示
                    imgPlay.animate().alpha(1f).start();
                    loadingProgress.setVisibility(View.GONE);
                    videoPlayerView.pause();
                    shouldPlay = false;
                } else {
                    Log.d("MyFullScreen02", "btn_onclick，isPlaying:" + videoPlayerView.isPlaying());
                    Log.d("MyFullScreen02", "btn_onclick，从暂停状态启动");
                    //在这里判断这个是否获取了url
                    if (videoList.get(currentIndex).getShareUrl() != null && !videoList.get(currentIndex).getShareUrl().toLowerCase().contains(".mp4")) {
                        // The detail reply starts playback itself through beginPlay when this item
                        // is still on screen.
                        fetchDetail(videoList.get(currentIndex).getId());
                        Log.d("MyFullScreen02", "btn_onclick，从暂停状态启动，获取getData");
                    } else {
                        beginPlay(shouldPlay);

                        Log.d("MyFullScreen02", "btn_onclick，从暂停状态启动，播放");
                    }

                }
            }

        });

        imgPlay.setOnClickListener(new View.OnClickListener() {
            // Same pause and play rules as the layout handler above, for taps on the play icon
            // itself.
            boolean shouldPlay = true;


            @Override
            public void onClick(View v) {

                if (videoPlayerView.isPlaying()) {
                    Log.d("MyFullScreen02", "imgPlay，isPlaying:" + videoPlayerView.isPlaying());

                    //设置播放暂停的按钮提示显示
                    imgPlay.animate().alpha(1f).start();
                    loadingProgress.setVisibility(View.GONE);
                    videoPlayerView.pause();
                    shouldPlay = false;
                } else {
                    // The address test ignores letter case here, unlike the one in playVideo.
                    if (videoList.get(currentIndex).getShareUrl() != null && !videoList.get(currentIndex).getShareUrl().toLowerCase().contains(".mp4")) {
                        fetchDetail(videoList.get(currentIndex).getId());
                    } else {
                        beginPlay(shouldPlay);
                    }

                }
            }

        });


    }

    /**
     * Starts the player on screen when its address is null or contains ".mp4" in any letter case,
     * and asks fetchDetail for an address otherwise. After a pause at 12 seconds the position is
     * non-zero, so the play icon and cover fade at once; on a fresh start the position is 0 and
     * the info callbacks fade them instead.
     */
    private void beginPlay(boolean shouldPlay) {
        Log.d("MyFullScreen02", "beginPlay，isPlaying:" + videoPlayerView.isPlaying());
        Log.d("MyFullScreen02", "beginPlay,position==" + currentIndex);
        if (videoList.get(currentIndex).getShareUrl() != null && !videoList.get(currentIndex).getShareUrl().toLowerCase().contains(".mp4")) {
            //地址不是mp4时先获取播放地址
            Log.d("MyFullScreen02", "beginPlay,需要获取url" + videoList.get(currentIndex).getShareUrl());
            fetchDetail(videoList.get(currentIndex).getId());

        } else {
            //已有播放地址，直接播放
            Log.d("MyFullScreen02", "beginPlay,不需要获取url" + videoList.get(currentIndex).getShareUrl());
            // The player starts with whatever path bindHolder last set on this page.
            videoPlayerView.start();

            if(videoPlayerView.getCurrentPosition()!=0) {
                imgPlay.animate().alpha(0f).start();
                if (imgThumb != null) {
                    imgThumb.animate().alpha(0f).start();
                    Log.d("MyFullScreen02", "btn_onclick，让封面消失2222");
                }
            }


        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MyFullScreen02", "执行了onresume");
        // The screen stays on while the activity is resumed; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cover and play icon are shown fully, and playback does not restart on resume, so the
        // user taps to continue.
        if (imgThumb != null) {
            imgThumb.animate().alpha(1f).start();
        }
        if (imgPlay != null) {
            imgPlay.animate().alpha(1f).start();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("MyFullScreen02", "执行了onPause");
        // Pausing here and in onStop keeps the video from playing while the activity is hidden;
        // onDestroy releases it.
        if (videoPlayerView != null)
            videoPlayerView.pause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayerView != null)
            videoPlayerView.pause();
        Log.d("MyFullScreen02", "执行了onStop");

    }

    /**
     * @param index    释放位置 0:下滑 1:上滑
     * @param position 当前位置
     * @Desc 释放视频
     */
    private void releasePage(int index, int position, int lastPosition) {
        // index picks which attached child to release: 0 for the page that left the top, 1 for the
        // one below.
        Log.d("MyFullScreen02", "释放的位置是" + index);
        if (imgThumb != null) imgThumb.setVisibility(View.VISIBLE);
        //取得list的已经解析到的位置
        View itemView = recyclerView.getChildAt(index);
        // When the first and last visible positions both equal the released position, a single
        // page fills the screen, and nothing is released.
        Log.d("MyFullScreen02", "释放,first可见位置是=========" + layoutManager.findFirstVisibleItemPosition());
        Log.d("MyFullScreen02", "释放,last可见位置是==========" + layoutManager.findLastVisibleItemPosition());
        if (layoutManager.findFirstVisibleItemPosition() == position && layoutManager.findFirstVisibleItemPosition() == layoutManager.findLastVisibleItemPosition()) {
            Log.d("MyFullScreen02", "释放,特殊位置不做处理");
            return;
        }

        //如果是index是0，就是上一个位置再次释放这个位置
        if (index == 0) {
            // For child 0 the player is released, its cover shown and its play icon faded, so the
            // page shows its cover if it comes back.
            Log.d("MyFullScreen02", "index=0,释放了新解析的位置");
            VideoPlayerView videoView = itemView.findViewById(R.id.video_player_view);
            ImageView imgThumbView = itemView.findViewById(R.id.img_thumb);
            ImageView imgPlayView = itemView.findViewById(R.id.img_play);
            videoView.release();
            imgThumbView.setVisibility(View.VISIBLE);
            imgPlayView.animate().alpha(0f).start();
        } else if (index == 1) {
            //如果index是1，就是下一个位置再次释放这个位置
            Log.d("MyFullScreen02", "index=1,释放了已有位置");
            VideoPlayerView videoView = itemView.findViewById(R.id.video_player_view);
            ImageView imgThumbView = itemView.findViewById(R.id.img_thumb);
            ImageView imgPlayView = itemView.findViewById(R.id.img_play);
            // For child 1 the player is released and its cover hidden entirely.
            videoView.release();
            imgThumbView.setVisibility(View.GONE);
            imgPlayView.animate().alpha(0f).start();
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // These three callbacks receive the outcome of the share calls made in share, which passes
        // this activity as the listener.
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

    @Override
    public void onClick(View view) {
        // bindHolder tags each button with its VideoInfo, so the click recovers the item without a
        // position lookup; an untagged view does nothing.
        VideoInfo info = (VideoInfo) view.getTag();
        if (info != null) {
            Log.d("MyFullScreen02", "onClick初始isFavorite======" + info.isFavorite());
            int id = view.getId();
            if (id == R.id.btn_favorite) {
                toggleFavorite(info, view);
            } else if (id == R.id.iv_qq_share) {
                // A share goes out only when ShareHelper reports the target app installed;
                // otherwise the tap does nothing.
                if (info != null && ShareHelper.isQQInstalled()) {
                    share(QQ.NAME, info);
                }

            } else if (id == R.id.iv_wx_share) {
                if (info != null && ShareHelper.isWeChatInstalled()) {
                    share(Wechat.NAME, info);
                }

            } else if (id == R.id.iv_friends_share) {
                if (info != null && ShareHelper.isWeChatInstalled()) {
                    share(WechatMoments.NAME, info);
                }

            }
        }
    }

    protected void toggleFavorite(VideoInfo info, View view) {
        // The holder is found by the position bindHolder stored on the item, so the icon and count
        // change on that page's views directly.
        PageAdapter.ItemViewHolder holder = (PageAdapter.ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(info.getPosition());
        Log.d("MyFullScreen02", "当前点击的是第" + info.getPosition() + "个item");
        // The stored state changes only when the database call returns more than 0, so a failed
        // write leaves the icon, count and flag as they were.
        if (info.isFavorite()) {
            long unFavoriteResult = DatabaseManager.getInstance().removeFavorite(info.getId());
            if (unFavoriteResult > 0) {
                info.setFavorite(false);
                holder.favoriteIcon.setImageResource(R.mipmap.icon_video_collect_white);
                holder.favoriteCount.setTextColor(Color.WHITE);
                holder.favoriteCount.setText("0");
                // Favorite changes are broadcast on EventBus with the item, the new state and 0.
                EventBus.getDefault().post(new FavoriteEvent(info, false, 0));
            }
        } else {
            long favoriteResult = DatabaseManager.getInstance().addFavorite(info.getId(), JSON.toJSONString(info));
            if (favoriteResult > 0) {
                // The "NEWFAVOR" preference flag is set only when a favorite is added, not when
                // one is removed.
                SharedPrefs.getInstance().putString("NEWFAVOR", "YES");
                info.setFavorite(true);
                holder.favoriteIcon.setImageResource(R.mipmap.icon_video_collect_pressed);
                // The same ARGB color bindHolder uses for a favorite count; the count shows "1" or
                // "0", this user's own state only.
                holder.favoriteCount.setTextColor(0xFFF44336);
                holder.favoriteCount.setText("1");
                EventBus.getDefault().post(new FavoriteEvent(info, true, 0));
            }
        }
    }

    private void share(String type, VideoInfo info) {
        // The share title is reset to the item's title before each share.
        info.setShareTitle(info.getTitle());
        // Both SDKs are set up on every share, right before ShareHelper.share, which gets this
        // activity for the result callbacks.
        MobSDK.init(getApplicationContext());
        ShareSDK.initSDK(this);
        ShareHelper.share(type, info.getShareTitle(), info.getShareContent(), info.getShareImagUrl(), info.getShareUrl(), this);
    }


    /**
     * Binds each VideoInfo in the activity's list to a full-screen page, and turns each page's
     * buttons over to the activity's click listener.
     */
    class PageAdapter  extends RecyclerView.Adapter {
        /**
         * Holds the holder bound most recently; bindHolder writes all of its views through this
         * field.
         */
        public ItemViewHolder currentHolder;
        /**
         * The same list object the activity holds, so changes there show on the next notify.
         */
        private ArrayList<VideoInfo> videoList;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        private Context context;
        private View.OnClickListener clickListener;

        public PageAdapter(Context context, ArrayList<VideoInfo> data, View.OnClickListener onClickListener) {
            videoList = data;
            this.context = context;

            clickListener = onClickListener;
        }


        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {

            // Inflating with a null parent leaves the item root without layout params from the
            // parent at inflation time.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, null);
            return new ItemViewHolder(view);
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            // Player path, thumbnail, title, play count and favorite state are all reset here, so
            // a reused page shows nothing left from its earlier item.
            currentHolder = holder;

            if (videoList != null && videoList.size() > 0) {

                VideoInfo info = videoList.get(position);

                // The stored position lets toggleFavorite find this item's holder later.
                info.setPosition(position);
                // Favorite state is read from the database on every bind, so changes made
                // elsewhere show once a page rebinds.
                boolean isFavorite = DatabaseManager.getInstance().isFavorite(info.getId());
                info.setFavorite(isFavorite);
                Log.d("MyFullScreen02","MyAdapter里面的isFavorite======"+isFavorite);

                // Glide shows a placeholder image until the thumbnail loads, then fills the view
                // with a center crop.
                Glide.with(context).load(info.getImage()).placeholder(R.mipmap.newwork_error).centerCrop().into(currentHolder.thumb);

                // Only an address containing ".mp4" is set as the player's path; any other address
                // pauses the player, and a null address leaves it untouched.
                if (info.getShareUrl() != null) {
                    if (info.getShareUrl() != null && info.getShareUrl().contains(".mp4")) {
                        currentHolder.videoPlayerView.setVideoPath(info.getShareUrl());

                    } else {
                        currentHolder.videoPlayerView.pause();
                    }

                }

                currentHolder.titleView.setText(info.getTitle());
                if (info.getCatch_view() != null) {
                    currentHolder.sourceView.setText(info.getCatch_view() + "次播放");

                } else {
                    currentHolder.sourceView.setText( 0 + "次播放");
                }
                // Icon, color and count text all follow the database state read above.
                currentHolder.favoriteIcon.setImageResource(isFavorite ? R.mipmap.icon_video_collect_pressed : R.mipmap.icon_video_collect_white);
                currentHolder.favoriteCount.setTextColor(isFavorite ? 0xFFF44336 : Color.WHITE);
                if(info.isFavorite()){
                    currentHolder.favoriteCount.setText("1");
                }else{
                    currentHolder.favoriteCount.setText("0");
                }


                // Each button carries its item as tag and shares the activity's listener, which
                // dispatches by view id.
                currentHolder.favoriteBtn.setTag(info);
                currentHolder.qqShareBtn.setTag(info);
                currentHolder.wxShareBtn.setTag(info);
                currentHolder.friendsShareBtn.setTag(info);
                currentHolder.favoriteBtn.setOnClickListener(clickListener);
                currentHolder.qqShareBtn.setOnClickListener(clickListener);
                currentHolder.wxShareBtn.setOnClickListener(clickListener);
                currentHolder.friendsShareBtn.setOnClickListener(clickListener);

            }
            // The player's parent is taken to be a RelativeLayout; its height becomes the screen
            // height, so each page fills the screen top to bottom.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.videoPlayerView.getLayoutParams();
            layoutParams.height = ScreenUtils.getScreenY();
        }

        @Override
        public int getItemCount() {
                        // The count follows the shared list, so items fetchList appends count once
                        // the adapter is notified.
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
         * Looks up each page's views once, when the page is inflated, so binding does not search
         * the layout again.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            VideoPlayerView videoPlayerView;
            LinearLayout favoriteBtn;
            CustomTypefaceView titleView;
            TextView favoriteCount;
            TextView sourceView;
            ImageView favoriteIcon;
            ImageView qqShareBtn;
            ImageView wxShareBtn;
            ImageView friendsShareBtn;
            ImageView thumb;
            ImageView playIcon;

            public ItemViewHolder(View itemView) {
                super(itemView);
                videoPlayerView = itemView.findViewById(R.id.video_player_view);
                favoriteBtn = itemView.findViewById(R.id.btn_favorite);
                titleView = itemView.findViewById(R.id.tv_video_title);
                favoriteCount = itemView.findViewById(R.id.tv_favorite_count);
                sourceView = itemView.findViewById(R.id.tv_video_source);
                favoriteIcon = itemView.findViewById(R.id.iv_favorite);
                qqShareBtn = itemView.findViewById(R.id.iv_qq_share);
                wxShareBtn = itemView.findViewById(R.id.iv_wx_share);
                friendsShareBtn = itemView.findViewById(R.id.iv_friends_share);
                thumb = itemView.findViewById(R.id.img_thumb);
                playIcon = itemView.findViewById(R.id.img_play);
            }
        }

    }
}
