package com.norradex.video.module.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.norradex.base.common.LoadingState;
import com.norradex.base.ui.activity.BaseActivity;
import com.norradex.base.ui.widget.FunRecyclerView;
import com.norradex.base.ui.widget.LoadingStateView;
import com.norradex.base.ui.widget.TitleBar2;
import com.norradex.business.core.db.FavoriteDao;
import com.norradex.video.lib.R;
import com.norradex.video.model.FavoriteEvent;
import com.norradex.video.model.VideoInfo;
import com.norradex.video.module.user.adapter.VideoListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists favorites read from FavoriteDao and keeps the list in step with FavoriteEvent posts while
 * open. videos is the list given to the adapter, so every edit to it is followed by a notify.
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener {

    private LoadingStateView loadingStateView;
    private FunRecyclerView recyclerView;
    private VideoListAdapter favoriteAdapter;
    private ArrayList<VideoInfo> videos = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        EventBus.getDefault().register(this);
        initViews();
    }

    /**
     * Runs on the main thread, so it may touch views directly. This activity also receives the
     * removal event it posts itself from removeFavorite.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteEvent event) {
        if (event == null) return;

        if (!event.isFavorite) {

            // Only the first entry with a matching id is removed; no match leaves the list as it
            // is.
            int numIndex = -1;
            for (int i = 0; i < videos.size(); i++) {
                VideoInfo video = videos.get(i);
                if (video.getId() == event.videoInfo.getId()) {
                    numIndex = i;
                    break;
                }
            }
            if (numIndex >= 0) {
                videos.remove(numIndex);
                favoriteAdapter.notifyDataSetChanged();
            }
            // The empty state is checked even when nothing was removed.
            if (videos.size() <= 0) {
                loadingStateView.setVisibility(View.VISIBLE);
                loadingStateView.setState(LoadingState.NO_DATA, "");
            }
            return;
        }

        // A newly favorited video goes to the top, added without checking for an existing copy.
        videos.add(0, event.videoInfo);
        favoriteAdapter.notifyDataSetChanged();
        loadingStateView.setVisibility(View.GONE);
    }


    private void initViews() {
        loadingStateView = (LoadingStateView) findViewById(R.id.loading_state_view);
        recyclerView = (FunRecyclerView) findViewById(R.id.recycler_view);
        TitleBar2 titleBar = (TitleBar2) findViewById(R.id.titleBar);
        titleBar.setCenterTitle("我的收藏");
        titleBar.setBackResources(R.mipmap.icon_nave_back_black);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        favoriteAdapter = new VideoListAdapter(this, this, videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(favoriteAdapter);
        loadFavorites(false);
    }


    /**
     * Rebuilds the whole list; each stored favorite is a JSON string parsed into a VideoInfo. A
     * null or empty result from the DAO shows the no-data state.
     */
    protected void loadFavorites(boolean isRefreshing) {
        loadingStateView.setVisibility(View.VISIBLE);
        loadingStateView.setState(LoadingState.LOADING, "");
        // Cleared first so a reload replaces the list rather than appending to it.
        videos.clear();
        List<String> favorites = FavoriteDao.getInstance().getFavorites();
        if (favorites != null && favorites.size() > 0) {
            for (String favoritevideo : favorites) {
                VideoInfo videoInfo = JSON.parseObject(favoritevideo, VideoInfo.class);
                videos.add(videoInfo);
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


    /**
     * Only views tagged with a VideoInfo are handled; the delete button removes that item.
     */
    @Override
    public void onClick(View view) {
        VideoInfo info = (VideoInfo) view.getTag();
        if (info != null) {
            int id = view.getId();
            if (id == R.id.tv_delete) {
                removeFavorite(info, view);

            }
        }
    }

    /**
     * The row is dropped and the event posted only when the DAO reports at least one deleted
     * record, so a delete that removes nothing leaves the screen unchanged. The row index comes
     * from the VideoInfo's stored position.
     */
    private void removeFavorite(VideoInfo info, View view) {
        long count = FavoriteDao.getInstance().deleteFavorite(info.getId());
        if (count > 0) {
            favoriteAdapter.removeItem(info.getPosition());
            favoriteAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new FavoriteEvent(info, false,1));
        }


    }


}
