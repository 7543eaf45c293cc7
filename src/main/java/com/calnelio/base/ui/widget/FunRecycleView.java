/*
 * RecyclerView whose touch handling can be switched off at runtime with setEnableScroll.
 */
package com.calnelio.base.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FunRecycleView extends RecyclerView {

    private boolean scrollEnabled = true;

    public FunRecycleView(Context context) {
        super(context);
    }

    public FunRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FunRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes every touch event here, so neither the list nor its item views
        // receive it; scrolling and item taps both stop until scrolling is enabled again.
        if (!scrollEnabled) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置是否可以滑动
     */
    public void setEnableScroll(boolean enableScroll) {
        this.scrollEnabled = enableScroll;
    }
}
