/*
 * Binds VideoDetailItemAndAd rows to two holder kinds chosen by each row's video_type: ads go into
 * AdViewHolder, videos into an inflated row with title, source and a Glide thumbnail. The caller's
 * list is held, not copied, so the caller must notify the adapter after changing it, while
 * removeAd changes it and notifies by itself. Taps and long taps go to the ItemClickListener with
 * the row's adapter position.
 */
package com.calnelio.video.module.detail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelio.base.ui.adapter.listener.ItemClickListener;
import com.calnelio.business.common.ad.AdViewHolder;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.VideoDetailItemAndAd;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;

/**
 * The related list of the detail screen: video rows (type 0) and ad rows (type 1). Works on the
 * caller's list itself. A tap on a video row reports its adapter position, which is its index in
 * that list.
 */
public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every other video_type value, including 0, gets a video row.
     */
    private static final int TYPE_AD = 1;

    private final Context context;
    private final ArrayList<VideoDetailItemAndAd> datas;
    private ItemClickListener itemListener;

    public DetailAdapter(Context context, ArrayList<VideoDetailItemAndAd> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Drops the row of a closed ad.
     */
    public void removeAd(NativeExpressADView adView) {
        // Matches by reference, removes the first row holding that view and stops; a view not in
        // the list leaves it unchanged.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getAdView() == adView) {
                datas.remove(i);
                // Tells the RecyclerView that only this row went away, so later rows shift up by
                // one without a full rebind.
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type is whatever the row holds, so onCreateViewHolder only tells 1 apart from
        // everything else.
        return datas.get(position).getVideo_type();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return new AdViewHolder(context);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_detail_video, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoDetailItemAndAd item = datas.get(position);
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind(item.getAdView());
            return;
        }
        VideoHolder videoHolder = (VideoHolder) holder;
        videoHolder.title.setText(item.getTitle());
        videoHolder.source.setText(item.getSource_name());
        // A recycled holder may still show an earlier image; Glide replaces the earlier request on
        // the view and shows the placeholder until the new thumbnail loads.
        Glide.with(context)
                .load(item.getImage())
                .placeholder(R.drawable.ic_default_small)
                .centerCrop()
                .into(videoHolder.thumb);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final ImageView thumb;
        final TextView title;
        final TextView source;

        VideoHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.img_thumb);
            title = itemView.findViewById(R.id.tv_video_title);
            source = itemView.findViewById(R.id.tv_video_source);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // itemListener must be set before a row is tapped. getAdapterPosition is
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            itemListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            itemListener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
