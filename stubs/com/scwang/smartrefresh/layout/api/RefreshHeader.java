/* Stand-in for the SmartRefreshLayout library (pull to refresh), under the names this app calls. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** A refresh header: the layout reports the pull, the release and every state change to it. */
public interface RefreshHeader {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Set up, with the header height and the furthest drag. */
    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    /** The finger pulls the header down. */
    void onPulling(float percent, int offset, int height, int maxDragHeight);

    /** The header moves on its own after the finger let go. */
    void onReleasing(float percent, int offset, int height, int maxDragHeight);

    /** Released past the header height. */
    void onReleased(RefreshLayout layout, int height, int maxDragHeight);

    /** The refresh starts. */
    void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight);

    /** The refresh ends; returns how long the header stays before it collapses, in ms. */
    int onFinish(RefreshLayout layout, boolean success);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /** Whether the header follows horizontal drags. */
    boolean isSupportHorizontalDrag();

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
