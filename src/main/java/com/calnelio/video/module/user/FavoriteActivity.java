/*
 * Shows the user's saved videos in a list and keeps that list in step with favorite changes.
 * loadFavorites fills videoList from the database's JSON rows once, during initViews. After that,
 * FavoriteEvent posts from any page insert or remove entries through onFavoriteChanged. A tap on a
 * row's delete view removes the video from the database, then from the adapter, and posts an
 * unfavorite event that this page also receives. videoList is the list handed to the adapter, so
 * each change to it here is followed by notifyDataSetChanged.
 */
package com.calnelio.video.module.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.calnelio.base.common.LoadingState;
import com.calnelio.base.ui.activity.BaseActivity;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.user.adapter.VideoInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener
{
    private FunRecycleView recyclerView;
    private FunLoadingStateView loadingStateView;
    /**
     * Created when the field is initialised, so initViews can hand this same instance to the
     * adapter; loadFavorites clears and refills it rather than replacing it.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<>();
    private VideoInfoAdapter favoriteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Pairs with the unregister in onDestroy; between the two, favorite changes made on other
        // pages reach onFavoriteChanged while this page exists.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteEvent event)
    {
        if (event != null)
        {
            // An unfavorite event removes the first entry whose getId() matches the event's video.
            // If none matches, nothing is removed, but an empty list still switches the loading
            // view to the no-data state.
            if (!event.isFavorite)
            {
                int position = -1;
                for (int i = 0; i < videoList.size(); i++)
                {
                    VideoInfo videoInfo = videoList.get(i);
                    if (videoInfo.getId() == event.videoInfo.getId())
                    {
                        position = i;
                        break;
                    }
                }
                if (position >= 0)
                {
                    videoList.remove(position);
                    favoriteAdapter.notifyDataSetChanged();
                }
                if (videoList.size() <= 0)
                {
                    loadingStateView.setVisibility(View.VISIBLE);
                    loadingStateView.setState(LoadingState.NO_DATA, "");
                }
                return;
            } else
            {
                // 添加收藏
                videoList.add(0, event.videoInfo);
                favoriteAdapter.notifyDataSetChanged();
                // The no-data view is hidden because the list now holds at least the video just
                // inserted at index 0.
                loadingStateView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the bus from delivering events to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initViews()
    {
        loadingStateView = findViewById(R.id.loading_state_view);
        recyclerView = findViewById(R.id.recycler_view);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setCenterTitle("我的收藏");
        titleBar.setBackResources(R.mipmap.icon_nave_back_black);
        titleBar.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        // The adapter receives this activity as its click listener, so delete taps on rows arrive
        // in onClick below.
        favoriteAdapter = new VideoInfoAdapter(this, this, videoList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(favoriteAdapter);
        loadFavorites(false);
    }

    /**
     * Runs synchronously: the loading state is set first, then replaced by no-data or success
     * before the method returns. Clearing first means a second call rebuilds the list instead of
     * appending duplicates.
     */
    protected void loadFavorites(boolean isRefreshing)
    {
        loadingStateView.setVisibility(View.VISIBLE);
        loadingStateView.setState(LoadingState.LOADING, "");
        videoList.clear();
        List<String> allFavoriteVideos = DatabaseManager.getInstance().getAllFavorites();
        if ((allFavoriteVideos != null) && (allFavoriteVideos.size() > 0))
        {
            for (String str : allFavoriteVideos)
            {
                // Each stored row is a JSON string parsed into a VideoInfo, keeping the order the
                // database returns.
                videoList.add(JSON.parseObject(str, VideoInfo.class));
            }
            favoriteAdapter.notifyDataSetChanged();
        }

        if (videoList.size() <= 0)
        {
            loadingStateView.setVisibility(View.VISIBLE);
            loadingStateView.setState(LoadingState.NO_DATA, "");
        } else
        {
            loadingStateView.setState(LoadingState.SUCCESS, "");
            loadingStateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only a view that carries a VideoInfo tag and has the tv_delete id leads to a removal;
        // other clicks are ignored.
        VideoInfo info = (VideoInfo) view.getTag();
        if (info != null)
        {
            int viewId = view.getId();
            if (viewId == R.id.tv_delete)
            {
                removeFavorite(info, view);
            }
        }
    }

    /**
     * 将视频移除收藏 包括：缓存中，DB中，提示UI刷新
     */
    private void removeFavorite(VideoInfo info, View view)
    {
        // 1.移除DB
        // 2.移除内存
        if (DatabaseManager.getInstance().removeFavorite(info.getId()) > 0)
        {
            // The row index comes from info.getPosition(), and the adapter is changed only when
            // the database reports at least one deleted row.
            favoriteAdapter.removeItem(info.getPosition());
            // This page is itself registered, so the posted event also reaches onFavoriteChanged,
            // which removes a matching entry if one is still in videoList and shows the no-data
            // view when the list is empty.
            favoriteAdapter.notifyDataSetChanged();
            // 通知其他页面取消收藏
            EventBus.getDefault().post(new FavoriteEvent(info, false, 1));
        }
    }
}
