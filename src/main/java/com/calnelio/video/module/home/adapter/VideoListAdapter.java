/*
 * Binds the favourites tab with the home list's row layout and holder, and leaves the video
 * display to VideoInfoAdapter.bindVideo, so a change there changes both lists. It has one row
 * type, and its items are plain VideoInfo with no ads. Each bind stores the row's position in its
 * item and attaches the shared listener again, with the item as the tag.
 */
package com.calnelio.video.module.home.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;

import com.calnelio.video.lib.R;
import com.calnelio.video.model.VideoInfo;

import java.util.ArrayList;

/**
 * Rows of the favourites tab, laid out and shown like the home list's video rows. Works on the
 * caller's list itself. The play area, share, favourite icon and bottom carry the row's VideoInfo
 * as the tag and go to the caller's listener.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoInfoAdapter.ViewHolder> {

    private final Fragment fragment;
    private final View.OnClickListener listener;
    private final ArrayList<VideoInfo> datas;

    public VideoListAdapter(Fragment fragment, View.OnClickListener listener, ArrayList<VideoInfo> datas) {
        this.fragment = fragment;
        this.listener = listener;
        this.datas = datas;
    }

    @Override
    public VideoInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same layout as the home rows because the shared holder looks up that layout's
        // ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_video, parent, false);
        return new VideoInfoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoInfoAdapter.ViewHolder holder, int position) {
        VideoInfo info = datas.get(position);
        // Read back by the scroll listener's visible-range check.
        info.setPosition(position);
        // bindVideo also reads the favourite flag from the database into the item.
        VideoInfoAdapter.bindVideo(fragment, holder, info);
        // Tags and listeners are set again on every bind because holders are recycled.
        View[] clickViews = {holder.playContainer, holder.share, holder.favoriteIcon, holder.bottom};
        for (View view : clickViews) {
            view.setTag(info);
            view.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
