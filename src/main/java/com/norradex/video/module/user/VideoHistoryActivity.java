/*
 * Lists viewing history read from DatabaseManager as JSON strings, each parsed into a VideoInfo.
 * The adapter and layout manager are created only when there is history; otherwise the no-data
 * state shows and historyAdapter stays null. Deleting one item goes from the adapter's delete view
 * to onClick and removeHistory. The title bar's clear button opens a bottom popup whose confirm
 * button deletes every stored history row, sets "NEWHISTORY" to "NO" in SharedPrefs and empties
 * the adapter.
 */
package com.norradex.video.module.user;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.calnelio.base.common.LoadingState;
import com.calnelio.base.ui.activity.BaseActivity;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.util.SharedPrefs;
import com.norradex.video.lib.R;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.user.adapter.VideoInfoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows viewing history from DatabaseManager, with per-item delete and a clear-all popup.
 */
public class VideoHistoryActivity extends BaseActivity implements View.OnClickListener {
    private FunLoadingStateView loadingStateView;
    private FunRecycleView recyclerView;
    private VideoInfoAdapter historyAdapter;
    /**
     * Stays null until loadHistory finds at least one stored entry.
     */
    private ArrayList<VideoInfo> videos;

    /**
     * Anchor view for the clear popup, which is shown against its window.
     */
    private View itemView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_history);
        initViews();
        // initViews must run first, because loadHistory uses the recycler view and the
        // loading-state view.
        loadHistory();
    }

    private void initViews() {
        itemView = findViewById(R.id.item);
        loadingStateView = findViewById(R.id.loading_state_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setCenterTitle("浏览记录");
        titleBar.setRightButton("清空", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearPopup();
            }
        });


        titleBar.setBackResources(R.mipmap.icon_nave_back_black);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 200 dp gives
     * 300.5, which becomes 300.
     */
    public int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    private void showClearPopup() {
        View parent = View.inflate(this, R.layout.pop_new, null);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = dpToPx(this, 200);
        // Fills the screen and takes focus; outside touches are turned off, and a tap on the
        // full-screen view with id parent closes it instead.
        final PopupWindow popWindow = new PopupWindow(parent,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setAnimationStyle(R.style.pop_bottom_anim_style);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.btn_submit) {
                    // Reads every entry back from the database and parses each one only for its
                    // id, so the delete covers the stored rows rather than just the adapter's
                    // list.
                    List<String> historyVideos = DatabaseManager.getInstance().getAllHistoryVideos();
                    if (historyVideos != null && historyVideos.size() > 0) {
                        for (String historyVideo : historyVideos) {
                            VideoInfo videoInfo = JSON.parseObject(historyVideo, VideoInfo.class);
                            DatabaseManager.getInstance().deleteHistory(videoInfo.getId());
                        }
                        SharedPrefs.getInstance().putString("NEWHISTORY", "NO");


                    } else {
                        loadingStateView.setState(LoadingState.NO_DATA, "");
                    }
                    // historyAdapter is null when the page opened with no history, in which case
                    // the list and the state were already empty.
                    if (historyAdapter != null) {
                        if (historyAdapter.getDatas().size() <= 0) {
                            loadingStateView.setState(LoadingState.NO_DATA, "");
                        } else {
                            historyAdapter.clearAll();
                            // The list is empty now, so the no-data view shows, as it does after
                            // the last single delete.
                            loadingStateView.setState(LoadingState.NO_DATA, "");
                        }
                    }
                    popWindow.dismiss();
                } else if (id == R.id.btn_cancel) {
                    popWindow.dismiss();
                } else if (id == R.id.parent) {
                    popWindow.dismiss();
                }
            }
        };
        parent.findViewById(R.id.parent).setOnClickListener(listener);
        parent.findViewById(R.id.btn_submit).setOnClickListener(listener);
        parent.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        popWindow.setClippingEnabled(false);
        // Placed at the bottom and raised by the navigation bar height; clipping is off so the
        // popup may extend past the screen edges.
        popWindow.showAtLocation(itemView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, getNavigationBarHeight());
        itemView.setFocusable(false);
        itemView.setFocusableInTouchMode(false);
    }

    private int getNavigationBarHeight() {
        Resources resources = getResources();
        // Returns the pixel size of the system dimen navigation_bar_height, looked up by name in
        // the android package.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Navi height:" + height);
        return height;
    }


    private void loadHistory() {
        List<String> historyVideos = DatabaseManager.getInstance().getAllHistoryVideos();
        if (historyVideos != null && historyVideos.size() > 0) {
            videos = new ArrayList<>();
            for (String historyVideo : historyVideos) {
                videos.add(JSON.parseObject(historyVideo, VideoInfo.class));
            }
            historyAdapter = new VideoInfoAdapter(this, this, videos);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(historyAdapter);

        } else {
            loadingStateView.setState(LoadingState.NO_DATA, "");
        }
    }


    @Override
    public void onClick(View view) {
        VideoInfo info = (VideoInfo) view.getTag();
        if (info != null) {
            int id = view.getId();
            if (id == R.id.tv_delete) {
                removeHistory(info, view);

            }
        }
    }

    private void removeHistory(VideoInfo info, View view) {
        // The list changes only when the database deletes at least one row. The item's position
        // comes from its VideoInfo, and removing the last item shows no-data.
        if (DatabaseManager.getInstance().deleteHistory(info.getId()) > 0) {
            historyAdapter.removeItem(info.getPosition());
            historyAdapter.notifyDataSetChanged();
            if (historyAdapter.getDatas().size() <= 0) {
                loadingStateView.setState(LoadingState.NO_DATA, "");
            }
        }


    }


}
