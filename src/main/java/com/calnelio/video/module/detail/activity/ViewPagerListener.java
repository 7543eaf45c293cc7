package com.calnelio.video.module.detail.activity;

/**
 * What ViewPagerLayoutManager reports about its pages.
 */
public interface ViewPagerListener {

    /**
     * The first page has been laid out, so its views can be looked up.
     */
    void onInitComplete();

    /**
     * A page is leaving the list. isNext is true when the list was last moved forward.
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * The list came to rest on a page; isBottom is true for the last item.
     */
    void onPageSelected(int position, boolean isBottom);
}
