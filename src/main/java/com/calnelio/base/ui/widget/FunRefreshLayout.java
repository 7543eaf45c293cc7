package com.calnelio.base.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.calnelio.base.ui.view.RefreshHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 自定义下拉刷新头部的SmartRefreshLayout
 */
public class FunRefreshLayout extends SmartRefreshLayout {

    private RefreshHeaderView headerView;

    public FunRefreshLayout(Context context) {
        super(context);
        initRefreshViews();
    }

    public FunRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRefreshViews();
    }


    public FunRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRefreshViews();
    }


    /**
     * 初始化下拉刷新 RefreshHeader RefreshFooter 的样式
     */
    private void initRefreshViews() {
        // The header is created before the creator is registered, so the listener and
        // getHeaderHeight() refer to the instance the creator hands this layout.
        headerView = new RefreshHeaderView(getContext());

        setDefaultRefreshHeaderCreator(HEADER_CREATOR);

        setDefaultRefreshFooterCreator(FOOTER_CREATOR);
    }

    /**
     * The creators are the library's static defaults, so they are static too: they keep no
     * layout, header or activity once its screen is closed.
     */
    private static final DefaultRefreshHeaderCreator HEADER_CREATOR = new DefaultRefreshHeaderCreator() {
        @NonNull
        @Override
        public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
            // The creator serves every layout: each FunRefreshLayout gets its own header.
            return layout instanceof FunRefreshLayout ? ((FunRefreshLayout) layout).headerView : new RefreshHeaderView(context);
        }
    };

    private static final DefaultRefreshFooterCreator FOOTER_CREATOR = new DefaultRefreshFooterCreator() {
        @NonNull
        @Override
        public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
            return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
        }
    };


    /**
     * Returns 0 until the header has been laid out.
     */
    public int getHeaderHeight() {
        return headerView.getHeight();
    }

    /**
     * Passed straight to the header, which keeps only the latest listener.
     */
    public void setFunRefreshListener(RefreshListener listener) {
        headerView.setFunRefreshListener(listener);
    }

    /**
     * The header calls these while the user pulls, after release, and on every state change.
     */
    public interface RefreshListener {
        /**
         * 松手之后释放过程中
         *
         * @param percent         下拉高度百分比
         * @param offset          下拉高度 单位px
         * @param height          headerHeight 单位px
         * @param maxDragHeight   最大刷新高度 单位px
         */
        void onReleasing(float percent, int offset, int height, int maxDragHeight);

        /**
         * 下拉过程中
         *
         * @param percent         下拉高度百分比
         * @param offset          下拉高度 单位px
         * @param height          headerHeight 单位px
         * @param maxDragHeight   最大刷新高度 单位px
         */
        void onPulling(float percent, int offset, int height, int maxDragHeight);


        /**
         * 状态发生改变回调
         */
        void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
    }

}
