/*
 * Drives the home list, where video rows and ad rows share one list. An item's video_type picks
 * its row kind. Ad rows are built by AdViewHolder and get the item's ad view, and video rows are
 * filled by bindVideo, which VideoListAdapter also calls so both lists look the same. Every bind
 * first writes the row's current position into its item, for code that maps an item back to its
 * row. removeAd drops rows by ad identity and redraws.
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
import com.calnelio.business.common.ad.AdViewHolder;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.model.VideoInfoAndAd;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Rows of the home list: videos and ads. Works on the caller's list itself. The play area, share,
 * favourite and bottom views of a video row carry its VideoInfo as the tag and go to the caller's
 * listener.
 */
public class VideoInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AD = 1;

    private final Fragment fragment;
    private final View.OnClickListener listener;
    private final ArrayList<VideoInfoAndAd> datas;

    public VideoInfoAdapter(Fragment fragment, View.OnClickListener listener, ArrayList<VideoInfoAndAd> datas) {
        this.fragment = fragment;
        this.listener = listener;
        this.datas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        // Only video_type 1 marks an ad, and every other value shows as a video row. For example,
        // 1 gives TYPE_AD, while 0 or 7 give TYPE_VIDEO.
        return datas.get(position).getVideo_type() == TYPE_AD ? TYPE_AD : TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // An ad row is built in code from the context, not inflated from a layout.
            return new AdViewHolder(parent.getContext());
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoInfoAndAd info = datas.get(position);
        // Read back by findViewHolderForAdapterPosition(info.getPosition()) and the scroll checks.
        info.setPosition(position);
        // The position is stored before this branch so that ad rows carry it as well.
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind(info.getAdView());
            return;
        }
        ViewHolder videoHolder = (ViewHolder) holder;
        bindVideo(fragment, videoHolder, info);
        // Tags and listeners are set again on every bind because holders are recycled. A stale tag
        // would route a click to the video the row showed before.
        View[] clickViews = {videoHolder.playContainer, videoHolder.share, videoHolder.favorite, videoHolder.bottom};
        for (View view : clickViews) {
            view.setTag(info);
            view.setOnClickListener(listener);
        }
    }

    /**
     * Shows a video in an item_home_video row: cover, title, source and its favourite state as
     * stored. Also used by the favourites tab's VideoListAdapter.
     */
    static void bindVideo(Fragment fragment, ViewHolder videoHolder, VideoInfo info) {
        // The flag is read again from the database and written into the item, so the item handed
        // to the listener carries the same state this row shows.
        info.setFavorite(DatabaseManager.getInstance().isFavorite(info.getId()));
        videoHolder.title.setText(info.getTitle());
        videoHolder.source.setText(info.getSource_name());
        Glide.with(fragment)
                .load(info.getImage())
                .placeholder(R.drawable.ic_default_small)
                .centerCrop()
                .crossFade()
                .into(videoHolder.cover);
        // Icon, colour and count are all set in both branches, since a recycled row would
        // otherwise keep the previous video's values.
        if (info.isFavorite()) {
            videoHolder.favoriteIcon.setImageResource(R.mipmap.icon_video_collect_pressed);
            videoHolder.favoriteCount.setTextColor(0xFFF44336);
            videoHolder.favoriteCount.setText("1");
        } else {
            videoHolder.favoriteIcon.setImageResource(R.mipmap.icon_video_collect_normal);
            videoHolder.favoriteCount.setTextColor(0xFF999999);
            videoHolder.favoriteCount.setText("0");
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Returns the item through its VideoInfo type, and ad items are returned too. An index outside
     * 0 to size minus 1 throws from ArrayList.get.
     */
    public VideoInfo getVideoInfo(int position) {
        return datas.get(position);
    }

    /**
     * Removes every row that shows this ad (the lists reuse their few ads) and redraws.
     */
    public void removeAd(NativeExpressADView adView) {
        // An iterator is used because removing through the list inside a for-each loop would throw
        // ConcurrentModificationException. Rows are matched by reference, so a row holding another
        // view object stays. For example, [video, adA, video, adA, adB] with adA becomes [video,
        // video, adB].
        Iterator<VideoInfoAndAd> iterator = datas.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getAdView() == adView) {
                iterator.remove();
            }
        }
        // Removal shifts the later rows, so the whole set is redrawn. Binding again also refreshes
        // each item's stored position.
        notifyDataSetChanged();
    }

    /**
     * Public because VideoListAdapter and bindVideo share it. favoriteIcon and favoriteCount are
     * public, unlike the other fields, so code outside this package can reach them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView favoriteIcon;
        public final TextView favoriteCount;
        final View playContainer;
        final ImageView cover;
        final TextView title;
        final View bottom;
        final TextView source;
        final View share;
        final View favorite;

        ViewHolder(View itemView) {
            super(itemView);
            playContainer = itemView.findViewById(R.id.rl_playContainer);
            cover = itemView.findViewById(R.id.iv_video_cover);
            title = itemView.findViewById(R.id.tv_video_title);
            bottom = itemView.findViewById(R.id.rl_bottom);
            source = itemView.findViewById(R.id.tv_video_source);
            share = itemView.findViewById(R.id.iv_share);
            favorite = itemView.findViewById(R.id.btn_favorite);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
            favoriteCount = itemView.findViewById(R.id.tv_favorite_count);
        }
    }
}
