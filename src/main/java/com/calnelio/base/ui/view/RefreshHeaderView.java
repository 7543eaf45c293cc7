/*
 * Pull-to-refresh header for the SmartRefreshLayout library: a centered frame animation that plays
 * while the header is released or ready to release, and stops when the pull returns to idle, is
 * still being pulled, or finishes. Pulling, releasing and state-change callbacks are passed
 * through to an optional FunRefreshLayout.RefreshListener, so a screen can react to the drag
 * without replacing the header.
 */
package com.calnelio.base.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnelio.base.R;
import com.calnelio.base.util.ScreenUtils;
import com.calnelio.base.ui.widget.FunRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 下拉刷新的VIEW
 */
public class RefreshHeaderView extends RelativeLayout implements RefreshHeader {

    private ImageView refreshImage;
    private AnimationDrawable animation;
    /**
     * May stay null; every forward checks for it first.
     */
    private FunRefreshLayout.RefreshListener listener;

    public void setFunRefreshListener(FunRefreshLayout.RefreshListener listener) {
        this.listener = listener;
    }


    public RefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化view
     */
    private void initView(Context context) {
        // Keeps the header at least 48dp tall even if the inflated layout is smaller.
        setMinimumHeight(ScreenUtils.dpToPx(48.0F));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);

        // Inflated without a parent so the centering params built above are the ones applied by
        // addView.
        View headerView = View.inflate(context, R.layout.view_refresh_header, null);
        refreshImage = headerView.findViewById(R.id.iv_refresh);
        refreshImage.setImageResource(R.drawable.animator_refresh_header02);
        // The drawable set just above must be an AnimationDrawable, or this cast throws.
        animation = (AnimationDrawable) refreshImage.getDrawable();

        addView(headerView, params);
    }


    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... ints) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
        if (listener != null) {
            listener.onPulling(percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {
        if (listener != null) {
            listener.onReleasing(percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    /**
     * Stops the animation and returns 0, so the library is given no extra time for a finish
     * animation before it closes the header.
     */
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (animation.isRunning()) {
            animation.stop();
        }
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }


    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // The listener hears the change before the animation reacts to it.
        if(listener != null){
            listener.onStateChanged(refreshLayout, oldState, newState);
        }
        // For example, dragging past the trigger point moves to ReleaseToRefresh and starts the
        // frames, and dragging back moves to PullDownToRefresh and stops them; the isRunning
        // checks keep repeated states from restarting the animation.
        switch (newState) {
            case None:
            case PullDownToRefresh:
            case RefreshFinish:
                if (animation.isRunning()) {
                    animation.stop();
                }
                break;
            case RefreshReleased:
            case ReleaseToRefresh:
                if (!animation.isRunning()) {
                    animation.start();
                }
                break;
            default:
                break;
        }
    }
}
