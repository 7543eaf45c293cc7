/*
 * Fragment base that inflates the subclass layout, hands the view to onViewReady, and defers data
 * loading until the fragment is both visible to the user and has a view. Both onCreateView and
 * setUserVisibleHint check shouldLoad, since the visibility hint can arrive before or after the
 * view exists.
 */
package com.calnelio.base.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基类Fragment
 * 功能：懒加载
 *
 */

public abstract class BaseLazyFragment extends Fragment {

    /**
     * 根布局View 主布局View
     */
    private View contentView;
    /**
     * 表示是否加载过了
     **/
    protected boolean loaded = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (contentView != null) {
            contentView = null;
        }

        int layoutId = getLayoutId();
        // A layout id of zero or less fails fast instead of returning a null view.
        if (layoutId > 0) {
            contentView = inflater.inflate(layoutId, container, false);
        } else {
            throw new RuntimeException("必须设置layout");
        }

        // onViewReady runs before lazyLoad so a subclass can look up its views before loading data
        // into them.
        onViewReady(contentView, savedInstanceState);

        if (shouldLoad()) {
            lazyLoad(true);
        }

        return contentView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (shouldLoad()) {
            lazyLoad(true);
        }
    }


    protected abstract void lazyLoad(boolean isLoad);

    protected abstract int getLayoutId();

    /**
     * 当View创建完成后初始化数据(适用于有些地方会初始化数据需要findviewbyid功能的) UI/bundle信息
     */
    protected void onViewReady(View view, Bundle savedInstanceState) {
    }


    /**
     * 懒加载判断
     *
     * @return 是否需要加载
     */
    protected boolean shouldLoad() {
        // Once loaded is true, neither hook calls lazyLoad again.
        return getUserVisibleHint() && contentView != null && !loaded;
    }


    public View getParentView() {
        return contentView;
    }

}
