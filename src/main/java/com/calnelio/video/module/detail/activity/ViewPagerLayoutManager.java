/*
 * Extends a linear layout manager with a PagerSnapHelper that aligns pages at their start and
 * forwards page events to a ViewPagerListener. The scroll overrides record the direction of the
 * last step, which the detach watcher reads to tell the listener whether the released page left
 * going forward. When scrolling stops, the snap helper is asked which page is in view.
 */
package com.calnelio.video.module.detail.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list that moves one page at a time, like a pager: a swipe ends with the next (or previous)
 * page's start at the list's start. Reports the first layout, every page that leaves the list
 * (also when a data change rebinds the pages) and every page the list comes to rest on.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper() {
        @Override
        public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
            // Pages may be taller than the list, so they are aligned at their start, not centred.
            int[] distance = new int[2];
            OrientationHelper helper = canScrollVertically()
                    ? OrientationHelper.createVerticalHelper(layoutManager)
                    : OrientationHelper.createHorizontalHelper(layoutManager);
            // Example: a page whose top sits 300 px below the top padding gives an offset of 300,
            // so the snap scrolls forward 300 px; a page partly above the top gives a negative
            // offset and scrolls back.
            int offset = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
            // Only the axis the list scrolls on gets a distance; the other stays 0.
            distance[canScrollVertically() ? 1 : 0] = offset;
            return distance;
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener pageWatcher =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (listener != null) {
                        // lastScroll starts at 0, so a release before any scroll counts as
                        // forward. getPosition reads the layout position of the detached view.
                        listener.onPageRelease(lastScroll >= 0, getPosition(view));
                    }
                }
            };

    private ViewPagerListener listener;
    /** The last scroll step: positive or 0 forward, negative back. */
    private int lastScroll;
    private boolean initComplete;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(ViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper needs the RecyclerView, so it is attached here; it installs the fling
        // and scroll listeners that turn a fling into a one-page move.
        snapHelper.attachToRecyclerView(view);
        // A page that comes back is bound again rather than taken from the cache as it was left:
        // a released page gets its video back in the bind.
        view.setItemViewCacheSize(0);
        // Removing first keeps the watcher registered only once when the manager is attached
        // again.
        view.removeOnChildAttachStateChangeListener(pageWatcher);
        view.addOnChildAttachStateChangeListener(pageWatcher);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Fires once per manager; if no listener is set yet or nothing was laid out, the flag
        // stays false and the report comes after a later layout.
        if (!initComplete && getChildCount() > 0 && listener != null) {
            initComplete = true;
            listener.onInitComplete();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            // PagerSnapHelper picks the child nearest the list's centre; with no children it
            // returns null and nothing is reported.
            View page = snapHelper.findSnapView(this);
            if (page != null) {
                int position = getPosition(page);
                // Example: with 10 items, resting on position 9 reports isBottom true. Reported at
                // every idle, even when the list settles on the page it already showed.
                listener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Positive dy moves toward later items; the requested value is stored even when less can
        // be scrolled.
        lastScroll = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Same as the vertical case, for a horizontal list.
        lastScroll = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
