/*
 * Wraps one view in a small object that sets its vertical offset; translateY sets an absolute
 * offset, not one added to the current offset.
 */
package com.calnelio.base.common.videoplayer.util;

import android.view.View;

/**
 * Moves a view vertically at once, without animation, so that a location read right after the
 * call already sees the new position.
 */
public class ViewTranslator {

    private final View view;

    private ViewTranslator(View view) {
        this.view = view;
    }

    public static ViewTranslator of(View view) {
        return new ViewTranslator(view);
    }

    public void translateY(float y) {
        view.setTranslationY(y);
    }
}
