/*
 * Binding is the only place a grid item gets its position and favourite flag. Both are written
 * into the item before any view is set, so the listener that later gets the item by tag sees the
 * values of its latest bind. Favourite state is asked of the database on every bind, not kept, so
 * a change made elsewhere shows once the cell is bound again. Item count and binding read the list
 * directly, so every change to that list must be followed by a notify call.
 */
package com.calnelio.video.module.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.VideoInfoAndAd;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;

/**
 * Cells of the small-video grid. Works on the caller's list itself. The cover, share, favourite
 * and bottom views of a cell carry its VideoInfo as the tag and go to the caller's listener.
 */
public class VideoFeedAdapter extends RecyclerView.Adapter<VideoFeedAdapter.ViewHolder> {

    private final Fragment fragment;
    private final View.OnClickListener listener;
    private final ArrayList<VideoInfoAndAd> datas;

    public VideoFeedAdapter(Fragment fragment, View.OnClickListener listener, ArrayList<VideoInfoAndAd> datas) {
        this.fragment = fragment;
        this.listener = listener;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_video, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoInfoAndAd info = datas.get(position);
        // Read back by the fragment's scroll check.
        info.setPosition(position);
        // Read by the favourite toggle, which swaps the icon itself.
        info.setFavorite(DatabaseManager.getInstance().isFavorite(info.getId()));
        holder.title.setText(info.getTitle());
        // Glide.with(fragment) ties the load to the fragment's lifecycle. The placeholder shows
        // while the cover loads, and it also covers the image a recycled cell still holds from its
        // last item.
        Glide.with(fragment)
                .load(info.getImage())
                .placeholder(R.drawable.ic_default_small)
                .centerCrop()
                .crossFade()
                .into(holder.cover);
        // The icon is set in both cases because a recycled cell would otherwise keep the previous
        // item's icon.
        holder.favorite.setImageResource(info.isFavorite()
                ? R.mipmap.icon_video_collect_pressed : R.mipmap.icon_video_collect_white);
        // Tags and listeners are set again on every bind because holders are recycled. A stale tag
        // would send a click to the item the cell showed before.
        View[] clickViews = {holder.playContainer, holder.share, holder.favorite, holder.bottom};
        for (View view : clickViews) {
            view.setTag(info);
            view.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Called when the user closes an ad. The grid holds no ad cells (the fragment puts none in),
     * so nothing of the ad is on screen and the cells are only redrawn.
     */
    public void addAd(NativeExpressADView adView) {
        // A full redraw binds every visible cell again, which also refreshes their stored
        // positions and favourite icons.
        notifyDataSetChanged();
    }

    /**
     * Looks up the cell's views once per inflated cell, so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final View playContainer;
        final ImageView cover;
        final ImageView favorite;
        final View bottom;
        final TextView title;
        final View share;

        ViewHolder(View itemView) {
            super(itemView);
            playContainer = itemView.findViewById(R.id.rl_playContainer);
            cover = itemView.findViewById(R.id.iv_video_cover);
            favorite = itemView.findViewById(R.id.iv_favorite);
            bottom = itemView.findViewById(R.id.rl_bottom);
            title = itemView.findViewById(R.id.tv_video_title);
            share = itemView.findViewById(R.id.iv_share);
        }
    }
}
