/*
 * Binds the favourite and history lists, where each row shows a video's title and source with a
 * delete button. The delete button hands its item to the caller's listener, and the caller removes
 * the item through removeItem and then notifies, since removeItem does not. clearAll empties the
 * list and redraws in one step. getDatas exposes the list the rows are bound from.
 */
package com.calnelio.video.module.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelio.video.lib.R;
import com.calnelio.video.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the favourite and history lists. Works on the caller's list itself; the delete button
 * carries the row's VideoInfo as its tag and goes to the caller's listener.
 */
public class VideoInfoAdapter extends RecyclerView.Adapter<VideoInfoAdapter.ViewHolder> {

    private final Context context;
    private final View.OnClickListener listener;
    private final ArrayList<VideoInfo> datas;

    public VideoInfoAdapter(Context context, View.OnClickListener listener, ArrayList<VideoInfo> datas) {
        this.context = context;
        this.listener = listener;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, so the row takes that
        // context's theme.
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoInfo info = datas.get(position);
        // Read back by removeItem(info.getPosition()) when the row is deleted.
        info.setPosition(position);
        holder.title.setText(info.getTitle());
        holder.source.setText(info.getSource_name());
        holder.delete.setTag(info);
        // Tag and listener are set again on every bind because holders are recycled.
        holder.delete.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Removes the row from the list; the caller notifies.
     */
    public void removeItem(int position) {
        // Later rows move down one index, and their stored positions are one too high until they
        // are bound again. An index outside the list throws.
        datas.remove(position);
    }

    /**
     * Returns the list the adapter reads from, so any change made through it changes the rows and
     * needs a notify.
     */
    public List<VideoInfo> getDatas() {
        return datas;
    }

    public void clearAll() {
        datas.clear();
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView source;
        final View delete;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_video_title);
            source = itemView.findViewById(R.id.tv_video_source);
            delete = itemView.findViewById(R.id.tv_delete);
        }
    }
}
