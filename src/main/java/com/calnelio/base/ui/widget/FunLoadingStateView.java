/*
 * Container that shows one placeholder per LoadingState: a looping animation while loading, a
 * layout for no data, network error or server error, and nothing at all on success. Each setState
 * call clears the previous child first, and the loading animation is kept in a field so a later
 * state can stop it.
 */
package com.calnelio.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelio.base.R;
import com.calnelio.base.common.LoadingState;

public class FunLoadingStateView extends LinearLayout {

    private AnimationDrawable loadingAnimation;

    public FunLoadingStateView(Context context) {
        super(context);
    }

    public FunLoadingStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunLoadingStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 显示状态
     *
     * @param state LoadingState
     * @param info  文字提示
     */
    public void setState(LoadingState state, String info) {
        // Only one state layout is shown at a time.
        this.removeAllViews();
        View view = null;

        switch (state) {
            case LOADING:
                // Inflated with no parent, so the layout's own root params are dropped and the
                // MATCH_PARENT params below apply.
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_loading_state_loading, null);
                ImageView loadingImage = view.findViewById(R.id.iv_loading);
                loadingImage.setImageResource(R.drawable.animator_refresh_header02);
                loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                loadingAnimation.start();
                break;
            case SUCCESS:
                stopAnimation();
                // SUCCESS hides the whole view and adds nothing; the other states show it again.
                this.setVisibility(View.GONE);
                break;
            case NO_DATA:
                stopAnimation();
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_loading_state_no_data, null);
                break;
            case NET_ERROR:
                stopAnimation();
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_loading_state_net_error, null);
                break;
            case SERVER_ERROR:
                stopAnimation();
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_loading_state_server_error, null);
                break;
        }

        // view is still null only for SUCCESS or a state the switch does not list, and then
        // visibility is left as the case set it.
        if (view != null) {
            this.setVisibility(View.VISIBLE);
            this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 停止动画播放
     */
    private void stopAnimation() {
        // Null until the first LOADING state, so earlier error states skip stopping.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

}
