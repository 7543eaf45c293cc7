/*
 * Hosts two video feed tabs: a tab strip linked to a pager whose pages are feed fragments cached
 * in an array. initFragments builds the category list and both fragments before the pager adapter
 * is set. The adapter reads page counts, pages and titles from those same two collections. The tab
 * strip is hidden in landscape and shown again in portrait.
 */
package com.norradex.video.module.home.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.calnelio.base.ui.fragment.BaseLazyFragment;
import com.calnelio.base.ui.widget.FunViewPager;
import com.calnelio.base.ui.widget.PagerSlidingTabStrip;
import com.calnelio.base.util.ResourceUtils;
import com.calnelio.business.common.model.CategoryInfo;
import com.norradex.video.lib.R;
import com.calnelio.video.module.home.feed.VideoFeedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 小视频首页
 */

public class SmallVideoFragment extends BaseLazyFragment {
    private PagerSlidingTabStrip tabStrip;
    private FunViewPager viewPager;
    private VideoFeedFragment[] fragments;
    private int currentPage = 0;
    private List<CategoryInfo> categories = new ArrayList<CategoryInfo>();

    public static SmallVideoFragment newInstance() {
        Log.d("funvideo", "执行了SmallVideoFragment的newInstance");
        return new SmallVideoFragment();
    }


    /**
     * Creates each page at most once per array, and only position 0 gets true as the last
     * newInstance argument. categories must hold an entry at the given position.
     */
    private VideoFeedFragment getFragment(final int position) {
        if (fragments[position] == null) {
            fragments[position] = VideoFeedFragment.newInstance(categories.get(position), position, position == 0);
        }
        return fragments[position];
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_small_video_list;
    }


    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        Log.d("funvideo", "执行了SmallVideoFragment的 initView");
        tabStrip = rootView.findViewById(R.id.pagerSlidingTabStrip);
        viewPager = rootView.findViewById(R.id.fun_viewpager);

        initFragments();
        // getCount follows the fragments array, so initFragments must run before setAdapter.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getFragment(position);
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position).getName();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs after setAdapter, so the strip links to a pager that already has its pages and
        // titles.
        initTabStrip();
        viewPager.setCurrentItem(0);
    }

    private void initFragments() {
        Log.d("funvideo", "执行了SmallVideoFragment的 initFragments");
        categories.clear();

        CategoryInfo category = new CategoryInfo();
        category.setName("最新");
        category.setCategory_id(4);
        categories.add(category);

        CategoryInfo hottest = new CategoryInfo();
        hottest.setName("最热");
        // Both categories use id 4, so the tabs differ only in name and in the position passed to
        // each fragment.
        hottest.setCategory_id(4);
        categories.add(hottest);

        // The array is sized from categories. getFragment fills slots 0 and 1 itself, so the
        // assignments store the same instances again. A third category would get its fragment only
        // when the pager asks for it.
        fragments = new VideoFeedFragment[categories.size()];
        fragments[0] = getFragment(0);
        fragments[1] = getFragment(1);
    }




    private void initTabStrip() {
        //设置关联ViewPager
        tabStrip.setViewPager(viewPager);
        //设置文字Padding
        tabStrip.setTabPaddingLeftRight(17);
        //Tab分隔线的颜色
        tabStrip.setDividerColor(ResourceUtils.getColor(android.R.color.transparent));
        tabStrip.setIndicatorColor(ResourceUtils.getColor(R.color.tab_home_selected));
        tabStrip.setIndicatorHeight(2);
        //Tab底部分隔线的颜色
        tabStrip.setUnderlineColor(ResourceUtils.getColor(android.R.color.transparent));
        //设置Tab标题文字的大小
        tabStrip.setTextSize(16);

        //设置Tab标题选中的文字颜色(三种状态：pressed、focused、selected)
        tabStrip.setSelectedTextColor(ResourceUtils.getColor(R.color.font_3));

        //设置正常状态Tab标题的文字颜色
        tabStrip.setTextColor(ResourceUtils.getColor(R.color.tab_normal));

        tabStrip.setFadeEnabled(true);
        tabStrip.setZoomMax(0.12f);

    }


    /**
     * Landscape hides the tab strip and portrait shows it again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 检测屏幕的方向：纵向或横向
        if (newConfig.orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            //当前为竖屏模式
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void lazyLoad(boolean isRefreshing) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // currentPage is written only here and in onPageSelected; -1 marks that no page is current
        // after detach.
        currentPage = -1;
    }
}
