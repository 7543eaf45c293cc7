/*
 * Lists the user's viewing history from the database and lets the user delete single entries or
 * clear them all. onCreate builds the views and then calls loadHistory, which creates the adapter
 * only when rows exist; otherwise the loading view shows no data. A tap on a row's delete view
 * removes that row from the database and then from the adapter. The title bar's clear button opens
 * a bottom popup whose confirm button deletes every history row by id, sets the "NEWHISTORY"
 * preference to "NO" when rows existed, empties the adapter and shows the no-data state.
 */
package com.calnelio.video.module.user;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.calnelio.base.common.LoadingState;
import com.calnelio.base.ui.activity.BaseActivity;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.util.SharedPrefs;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.user.adapter.VideoInfoAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoHistoryActivity extends BaseActivity implements View.OnClickListener
{
    private FunRecycleView recyclerView;
    private FunLoadingStateView loadingStateView;
    /**
     * Stays null when the database has no history, and historyAdapter stays null with it; the
     * clear popup checks the adapter for null before using it.
     */
    private ArrayList<VideoInfo> historyList;
    private VideoInfoAdapter historyAdapter;
    private View anchorView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_history);
        initViews();
        loadHistory();
    }

    private void initViews()
    {
        // The popup is shown against this view's window, so the view must be found before
        // showClearPopup runs.
        anchorView = findViewById(R.id.item);
        loadingStateView = findViewById(R.id.loading_state_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setCenterTitle("浏览记录");
        titleBar.setRightButton("清空", new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showClearPopup();
            }
        });
        titleBar.setBackResources(R.mipmap.icon_nave_back_black);
        titleBar.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * Converts dp to pixels with the screen density, rounding to the nearest pixel by adding 0.5
     * before the cast: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px, and 200 dp at 1.5 gives 300 px.
     */
    public int dpToPx(Context context, int dp)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    // 点击清除弹窗
    private void showClearPopup()
    {
        View popView = View.inflate(this, R.layout.pop_new, null);
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = dpToPx(this, 200);
        // The popup fills the window and takes focus, so it receives key input. Touches outside it
        // do not dismiss it; the full-size parent view inside it handles dismissal instead.
        final PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setAnimationStyle(R.style.pop_bottom_anim_style);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int id = v.getId();
                if (id == R.id.btn_submit)
                {
                    // 清除历史记录
                    // 1.查询历史记录
                    List<String> historyVideos = DatabaseManager.getInstance().getAllHistoryVideos();
                    if ((historyVideos != null) && (historyVideos.size() > 0))
                    {
                        for (String value : historyVideos)
                        {
                            // 2.清除历史记录
                            VideoInfo info = JSON.parseObject(value, VideoInfo.class);
                            // Each row is parsed back into a VideoInfo only to get the id used for
                            // the delete.
                            DatabaseManager.getInstance().deleteHistory(info.getId());
                        }
                        SharedPrefs.getInstance().putString("NEWHISTORY", "NO");
                    }else{
                        loadingStateView.setState(LoadingState.NO_DATA,"");
                    }
                    // The adapter is null only when loadHistory found no rows, and in that case
                    // loadHistory already set the no-data state.
                    if (historyAdapter != null)
                    {
                        if (historyAdapter.getDatas().size() <= 0)
                        {
                            loadingStateView.setState(LoadingState.NO_DATA, "");
                        } else
                        {
                            historyAdapter.clearAll();
                            // The list is empty now, so the no-data view shows, as it does after
                            // the last single delete.
                            loadingStateView.setState(LoadingState.NO_DATA, "");
                        }
                    }

                    // Confirm, cancel and a tap on the popup's parent view all dismiss the popup;
                    // only confirm changes any data.
                    popWindow.dismiss();
                } else if (id == R.id.btn_cancel)
                {
                    popWindow.dismiss();
                } else if (id == R.id.parent)
                {
                    popWindow.dismiss();
                }
            }
        };

        popView.findViewById(R.id.parent).setOnClickListener(listener);
        popView.findViewById(R.id.btn_submit).setOnClickListener(listener);
        popView.findViewById(R.id.btn_cancel).setOnClickListener(listener);

        // With clipping off, the popup window may extend beyond the screen bounds.
        popWindow.setClippingEnabled(false);
        // 显示在底部，避开导航栏
        popWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, getNavigationBarHeight());

        anchorView.setFocusable(false);
        anchorView.setFocusableInTouchMode(false);

    }

    /**
     * Reads the framework's "navigation_bar_height" dimension by name, in pixels. With bottom
     * gravity, the popup is raised by this many pixels from the bottom edge so it sits above the
     * navigation bar.
     */
    private int getNavigationBarHeight()
    {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("VideoHistory", "Navi height:" + height);
        return height;
    }

    private void loadHistory()
    {
        // 1.查询历史记录表
        List<String> historyVideos = DatabaseManager.getInstance().getAllHistoryVideos();
        if ((historyVideos != null) && (historyVideos.size() > 0))
        {
            // 2.遍历更新适配器
            historyList = new ArrayList<>();
            for (String value : historyVideos)
            {
                historyList.add(JSON.parseObject(value, VideoInfo.class));
            }
            // 3.给RecyclerView绑定适配器，并刷新数据
            historyAdapter = new VideoInfoAdapter(this, this, historyList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(historyAdapter);
        } else
        {
            loadingStateView.setState(LoadingState.NO_DATA, "");
        }
    }

    @Override
    public void onClick(View view)
    {
        // 删除历史记录
        VideoInfo info = (VideoInfo) view.getTag();
        // This activity is given to the adapter as its click listener. The row's VideoInfo is read
        // from the clicked view's tag, and a view with no tag is ignored.
        if (info != null)
        {
            int viewId = view.getId();
            if (viewId == R.id.tv_delete)
            {
                removeHistory(info, view);
            }
        }
    }

    private void removeHistory(VideoInfo info, View view)
    {
        // 1.移除DB
        if (DatabaseManager.getInstance().deleteHistory(info.getId()) > 0)
        {
            // 2.更新UI
            historyAdapter.removeItem(info.getPosition());
            // The adapter row is removed by the position stored on the tagged VideoInfo, and only
            // after the database reports at least one deleted row.
            historyAdapter.notifyDataSetChanged();
            // Deleting the last remaining row switches the loading view to the no-data state.
            if (historyAdapter.getDatas().size() <= 0)
            {
                loadingStateView.setState(LoadingState.NO_DATA, "");
            }
        }
    }
}
