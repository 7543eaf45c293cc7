/*
 * Sets up the home pager. It builds a fixed list of categories, creates one list page per category
 * up front, and links a tab strip to the pager. Pages and categories share an index, and
 * currentPage tracks the selected one. On every page change the page left behind stops playback,
 * and each page's parentAutoPlay flag is rewritten so that only the selected page holds 1.
 */
package com.calnelio.video.module.home.videolist;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calnelio.base.ui.fragment.BaseLazyFragment;
import com.calnelio.base.ui.widget.FunViewPager;
import com.calnelio.base.ui.widget.PagerSlidingTabStrip;
import com.calnelio.base.util.ResourceUtils;
import com.calnelio.business.common.model.CategoryInfo;
import com.calnelio.video.lib.R;
import com.calnelio.video.module.home.feed.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: a pager of VideoListFragment pages, one per category, whose categories are built locally,
 * not loaded. Only the selected page may auto-play.
 */
public class HomeFragment extends BaseLazyFragment {

    /** The pages reach the pager through this to stop paging while they play full screen. */
    public static FunViewPager viewPager;
    /**
     * Index of the selected page. It starts at 0 to match setCurrentItem(0), so page 0 is created
     * with auto-play on.
     */
    private int currentPage = 0;
    /**
     * One slot per category, in the same order as categories. initCategories fills every slot, so
     * none is null once the view is ready.
     */
    private VideoListFragment[] fragments;
    private PagerSlidingTabStrip tabStrip;

    private List<CategoryInfo> categories = new ArrayList<>();

    /**
     * Nothing is loaded here, because the categories are built locally in onViewReady.
     */
    @Override
    protected void lazyLoad(boolean isRefresh) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Creates each page on first request and caches it. No page is made with pullRefresh: the
     * pager hints a new page invisible before adding it, and a pullRefresh page would load in that
     * hint, before it has a view. Each page loads once its view exists and it is visible.
     */
    private VideoListFragment getFragment(int position) {
        if (fragments[position] == null) {
            fragments[position] = VideoListFragment.newInstance(categories.get(position), false);
            // The flag is set when the page is created, so the page knows whether it may auto-play
            // before it is ever shown.
            fragments[position].parentAutoPlay = position == currentPage ? 1 : 0;
        }
        return fragments[position];
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        tabStrip = rootView.findViewById(R.id.pagerSlidingTabStrip);
        viewPager = rootView.findViewById(R.id.fun_viewpager);
        // Must come before the adapter because getCount reads fragments.length, which would throw
        // on a null array.
        initCategories();

        // FragmentPagerAdapter keeps each page it creates in the child fragment manager. Because
        // getFragment returns the cached instance, the same page object is used however often
        // getItem is called.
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
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setupTabStrip();
        viewPager.setCurrentItem(0);
    }

    /**
     * The page left behind stops playing; only the selected page may auto-play.
     */
    private void selectPage(int position) {
        // The guard skips the stop when the same page is selected again, so the video being
        // watched keeps playing. For example, moving from page 0 to page 2 stops page 0, and the
        // flags become [0, 0, 1].
        if (position != currentPage) {
            fragments[currentPage].stopPlaybackImmediately();
        }
        currentPage = position;
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].parentAutoPlay = i == position ? 1 : 0;
        }
    }

    /**
     * Must run before the adapter is set. The ids are the server's categories.
     */
    private void initCategories() {
        categories.clear();
        addCategory("推荐", 4);
        addCategory("搞笑", 1);
        addCategory("音乐", 2);

        // The array is sized after the categories are added, so a new addCategory line gives that
        // category both a page and a tab with no other change.
        fragments = new VideoListFragment[categories.size()];
        for (int i = 0; i < fragments.length; i++) {
            // Creates every page before the pager asks for one. Since currentPage is still 0, only
            // the first page gets auto-play.
            fragments[i] = getFragment(i);
        }
    }

    private void addCategory(String name, int categoryId) {
        CategoryInfo info = new CategoryInfo();
        info.setName(name);
        info.setCategory_id(categoryId);
        categories.add(info);
    }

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
        // Landscape hides the tabs so the full-screen player gets the whole screen.
        tabStrip.setVisibility(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
    }
}
