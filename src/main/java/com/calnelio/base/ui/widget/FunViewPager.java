/*
 * Extends ViewPager with one switch that gates both touch interception and touch handling; while
 * the switch is on, the pager behaves as a plain ViewPager.
 */
package com.calnelio.base.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging can be switched off, e.g. while a page plays full screen in landscape.
 */
public class FunViewPager extends ViewPager {

    private boolean receiveTouchEvent = true;

    public FunViewPager(Context context) {
        super(context);
    }

    public FunViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否响应滑动; false leaves every touch to the pages.
     */
    public void setReceiveTouchEvent(boolean receiveTouchEvent) {
        this.receiveTouchEvent = receiveTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, returning false from both means the pager never claims a touch, so
        // every gesture reaches the page's children and no swipe changes the page.
        return receiveTouchEvent && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return receiveTouchEvent && super.onTouchEvent(ev);
    }
}
