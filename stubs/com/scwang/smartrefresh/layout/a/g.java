/* Stand-in for the SmartRefreshLayout library (pull to refresh), under the names this app calls. */
package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** A refresh header: the layout reports the pull, the release and every state change to it. */
public interface g {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Set up, with the header height and the furthest drag. */
    void a(i kernel, int height, int maxDragHeight);

    /** The finger pulls the header down. */
    void a(float percent, int offset, int height, int maxDragHeight);

    /** The header moves on its own after the finger let go. */
    void b(float percent, int offset, int height, int maxDragHeight);

    /** Released past the header height. */
    void a(j layout, int height, int maxDragHeight);

    /** The refresh starts. */
    void b(j layout, int height, int maxDragHeight);

    /** The refresh ends; returns how long the header stays before it collapses, in ms. */
    int a(j layout, boolean success);

    void a(float percentX, int offsetX, int offsetMax);

    /** Whether the header follows horizontal drags. */
    boolean a();

    void a(j layout, RefreshState oldState, RefreshState newState);
}
