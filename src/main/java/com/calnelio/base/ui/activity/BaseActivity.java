/*
 * Wraps every screen's content in a SwipeBackLayout: it is created in onCreate and attached in
 * onPostCreate, once the content view exists.
 */
package com.calnelio.base.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Base of the app's screens: every screen can be closed by dragging it from the left edge.
 */
public class BaseActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before a subclass's onCreate body runs, since subclasses call super first, so
        // getSwipeBackLayout is non-null there and settings made on it are in place when
        // onPostCreate attaches it.
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The content is set by now, so it can be moved into the swipe-back layout.
        swipeBackLayout.attachToActivity(this);
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void init() {
    }

    /**
     * 侧滑返回的布局，可改手势开关与边缘大小
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
