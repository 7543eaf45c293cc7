/*
 * Shows the stored favorites as a vertical list and keeps that list current while the page is
 * open. initViews creates the adapter over videos and runs loadFavorites, which parses each stored
 * JSON string into a VideoInfo. A tap on an item's delete view reaches onClick, which removes the
 * row from DatabaseManager and posts a FavoriteEvent. Every FavoriteEvent, including the one this
 * page posts itself, reaches onFavoriteChanged, which removes or prepends an item and switches the
 * loading-state view between no-data and hidden.
 */
package com.norradex.video.module.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.calnelio.base.common.LoadingState;
import com.calnelio.base.ui.activity.BaseActivity;
import com.calnelio.base.ui.widget.FunRecycleView;
import com.calnelio.base.ui.widget.FunLoadingStateView;
import com.calnelio.base.ui.widget.TitleBar;
import com.calnelio.business.core.db.DatabaseManager;
import com.norradex.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.user.adapter.VideoInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists favorites read from DatabaseManager and keeps the list in step with FavoriteEvent posts while
 * open. videos is the list given to the adapter, so every edit to it is followed by a notify.
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener {

    private FunLoadingStateView loadingStateView;
    private FunRecycleView recyclerView;
    private VideoInfoAdapter favoriteAdapter;
    /**
     * Created with the activity and never reassigned, so the adapter built in initViews keeps
     * pointing at the same list that loadFavorites and onFavoriteChanged edit.
     */
    private ArrayList<VideoInfo> videos = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Registered before initViews, so events posted from here until the unregister in
        // onDestroy reach onFavoriteChanged.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so list edits and notify calls happen on the UI thread. When
     * isFavorite is false, the first item with a matching id is dropped, and an empty list shows
     * no-data. When it is true, the video is inserted at index 0, so the newest favorite is at the
     * top, and the state view is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteEvent event) {
        if (event == null) return;

        if (!event.isFavorite) {

            int numIndex = -1;
            for (int i = 0; i < videos.size(); i++) {
                VideoInfo video = videos.get(i);
                if (video.getId() == event.videoInfo.getId()) {
                    numIndex = i;
                    break;
                }
            }
            // An id that is not in the list leaves numIndex at -1 and changes nothing, but an
            // already empty list still shows no-data below.
            if (numIndex >= 0) {
                videos.remove(numIndex);
                favoriteAdapter.notifyDataSetChanged();
            }
            if (videos.size() <= 0) {
                loadingStateView.setVisibility(View.VISIBLE);
                loadingStateView.setState(LoadingState.NO_DATA, "");
            }
            return;
        }

        videos.add(0, event.videoInfo);
        favoriteAdapter.notifyDataSetChanged();
        loadingStateView.setVisibility(View.GONE);
    }


    private void initViews() {
        loadingStateView = findViewById(R.id.loading_state_view);
        recyclerView = findViewById(R.id.recycler_view);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setCenterTitle("我的收藏");
        titleBar.setBackResources(R.mipmap.icon_nave_back_black);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        favoriteAdapter = new VideoInfoAdapter(this, this, videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(favoriteAdapter);
        loadFavorites(false);
    }


    /**
     * Shows the loading state, then rebuilds videos from scratch from every stored favorite. For
     * example, two stored strings give two items, and the view is set to SUCCESS and hidden; a
     * null or empty result leaves videos empty and shows NO_DATA.
     */
    protected void loadFavorites(boolean isRefreshing) {
        loadingStateView.setVisibility(View.VISIBLE);
        loadingStateView.setState(LoadingState.LOADING, "");
        videos.clear();
        List<String> favorites = DatabaseManager.getInstance().getAllFavorites();
        if (favorites != null && favorites.size() > 0) {
            for (String favoritevideo : favorites) {
                videos.add(JSON.parseObject(favoritevideo, VideoInfo.class));
            }
            favoriteAdapter.notifyDataSetChanged();
        }
        if (videos.size() <= 0) {
            loadingStateView.setVisibility(View.VISIBLE);
            loadingStateView.setState(LoadingState.NO_DATA, "");

        } else {
            loadingStateView.setState(LoadingState.SUCCESS, "");
            loadingStateView.setVisibility(View.GONE);
        }


    }


    @Override
    public void onClick(View view) {
        // The clicked view's tag is expected to hold its VideoInfo; a view with no tag is ignored.
        VideoInfo info = (VideoInfo) view.getTag();
        if (info != null) {
            int id = view.getId();
            if (id == R.id.tv_delete) {
                removeFavorite(info, view);

            }
        }
    }

    private void removeFavorite(VideoInfo info, View view) {
        // The list changes only when the database reports at least one removed row, and removeItem
        // uses the position stored on the VideoInfo. The event posted here also reaches this
        // page's onFavoriteChanged, which searches videos for the id again.
        if (DatabaseManager.getInstance().removeFavorite(info.getId()) > 0) {
            favoriteAdapter.removeItem(info.getPosition());
            favoriteAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new FavoriteEvent(info, false,1));
        }


    }


}
