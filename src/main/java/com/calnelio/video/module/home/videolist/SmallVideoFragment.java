/*
 * Hosts a two-tab pager of VideoFeedFragment pages, one per entry in categories, under a styled
 * tab strip that is hidden in landscape. initCategories fills the categories and creates both
 * pages into the fragments array, which getFragment also fills on demand. The pager adapter takes
 * its page count from that array and its titles from categories, so both are set before the
 * adapter is attached. currentPage follows the selected page and becomes -1 on detach.
 */
package com.calnelio.video.module.home.videolist;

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
import com.calnelio.video.lib.R;
import com.calnelio.video.module.home.feed.VideoFeedFragment;

import java.util.ArrayList;
import java.util.List;

public class SmallVideoFragment extends BaseLazyFragment {

    private FunViewPager viewPager;
    private int currentPage = 0;
    /**
     * Page fragments cached by tab position; sized from categories, so getCount equals the number
     * of categories.
     */
    private VideoFeedFragment[] fragments;
    private PagerSlidingTabStrip tabStrip;

    private List<CategoryInfo> categories = new ArrayList<>();

    public static SmallVideoFragment newInstance() {
        Log.d("funvideo", "执行了SmallVideoFragment的newInstance");
        return new SmallVideoFragment();
    }

    @Override
    protected void lazyLoad(boolean isRefresh) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_small_video_list;
    }

    /**
     * Creates a page only once per position and reuses it, so initCategories and the pager's
     * getItem get the same instance; the last argument is true only for position 0. It needs the
     * array sized by initCategories.
     */
    private VideoFeedFragment getFragment(int position) {
        if (fragments[position] == null) {
            fragments[position] = VideoFeedFragment.newInstance(categories.get(position), position, position == 0);
        }
        return fragments[position];
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        Log.d("funvideo", "执行了SmallVideoFragment的 initView");
        tabStrip = rootView.findViewById(R.id.pagerSlidingTabStrip);
        viewPager = rootView.findViewById(R.id.fun_viewpager);
        initCategories();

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
        setupTabStrip();
        viewPager.setCurrentItem(0);
    }

    /**
     * Both tabs use category id 4 and differ only in name and position. Clearing first keeps a
     * repeated view setup at two categories; the array is then rebuilt and both pages are created
     * eagerly.
     */
    private void initCategories() {
        Log.d("funvideo", "执行了SmallVideoFragment的 initFragments");
        categories.clear();
        CategoryInfo info = new CategoryInfo();
        info.setName("最新");
        info.setCategory_id(4);
        categories.add(info);

        CategoryInfo tabInfo = new CategoryInfo();
        tabInfo.setName("最热");
        tabInfo.setCategory_id(4);
        categories.add(tabInfo);

        fragments = new VideoFeedFragment[categories.size()];
        fragments[0] = getFragment(0);
        fragments[1] = getFragment(1);
    }

    /**
     * Binds the strip to the pager and styles it with a transparent divider and underline, a theme
     * red indicator and separate colors for the selected and other tabs.
     */
    private void setupTabStrip() {
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabPaddingLeftRight(17);
        tabStrip.setDividerColor(ResourceUtils.getColor(android.R.color.transparent));
        tabStrip.setIndicatorColor(ResourceUtils.getColor(R.color.theme_red));
        tabStrip.setIndicatorHeight(2);
        tabStrip.setUnderlineColor(ResourceUtils.getColor(android.R.color.transparent));
        tabStrip.setTextSize(16);
        tabStrip.setSelectedTextColor(ResourceUtils.getColor(R.color.font_3));
        tabStrip.setTextColor(ResourceUtils.getColor(R.color.tab_normal));
        tabStrip.setFadeEnabled(true);
        tabStrip.setZoomMax(0.12f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stays -1 until onPageSelected sets a page again.
        currentPage = -1;
    }

}
