/*
 * A list row that hosts an ad view inside a FrameLayout. bind moves the given ad view into this
 * row, detaching it from wherever it was shown before.
 */
package com.calnelio.business.common.ad;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeExpressADView;

/**
 * An ad row of a list: a container the ad's own view is put into.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    public AdViewHolder(Context context) {
        // The container is built in code. It spans the list width and takes the height of the ad.
        super(new FrameLayout(context));
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(NativeExpressADView adView) {
        ViewGroup container = (ViewGroup) itemView;
        // A recycled holder may still contain the ad from its previous position, so that ad is
        // cleared first.
        container.removeAllViews();
        // One ad view can be bound in several rows and lists; a view has only one parent at a time.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
    }
}
