/*
 * Draws a scrolling row of title TextViews for a ViewPager's pages and tracks the swipe in
 * currentPosition and currentPositionOffset. The page listener added in setViewPager updates those
 * two fields on every scroll step, restyles all titles through updateTabs and scrolls the row with
 * scrollToCurrent. onDraw reads the same fields to place the indicator over the underline and
 * dividers. setViewPager needs a pager that already has an adapter, and must be called again if
 * the page count changes, since the titles are built only there.
 */
package com.calnelio.base.ui.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of page titles over a ViewPager, with an indicator under the current title that follows
 * the swipe. With fade enabled the title being left fades from the selected to the normal colour
 * and shrinks from 1 + zoomMax to 1 while the one being reached does the opposite.
 * Sizes are given in dp (padding, indicator height) and sp (text size).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The single child of the scroll view; holds one TextView per page, in page order.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    /**
     * Reused to blend the two text colours by the selected fraction.
     */
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    private ViewPager pager;
    /** The page at the left of the swipe and how far (0..1) the swipe has gone to the next one. */
    private int currentPosition;
    private float currentPositionOffset;

    /**
     * Kept in dp and turned into pixels each time updateTabs runs.
     */
    private int tabPaddingLeftRight = 12;
    private int textSize = 14;
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private int indicatorColor = Color.BLACK;
    private int indicatorHeight = 2;
    /**
     * Transparent by default, so the underline and dividers are drawn but invisible until a colour
     * is set.
     */
    private int underlineColor = Color.TRANSPARENT;
    private int dividerColor = Color.TRANSPARENT;
    /**
     * Off by default: titles switch colour at half way and are never scaled.
     */
    private boolean fadeEnabled;
    /**
     * 0 leaves the titles unscaled even with fading on.
     */
    private float zoomMax;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The container is stretched to at least the strip's width; setWillNotDraw(false) is
        // needed because a ViewGroup skips onDraw by default.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        // WRAP_CONTENT width lets the row grow wider than the strip and scroll.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one title per page from the adapter's page titles. The strip adds its own page
     * listener, so listeners already set on the pager keep working.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager's swipe callbacks then move the indicator and restyle the titles.
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page to the left of the swipe, so during a swipe back from page
                // 3 to page 2 it is 2 with the offset falling from 1 to 0.
                currentPosition = position;
                currentPositionOffset = positionOffset;
                updateTabs();
                scrollToCurrent();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // At rest the offset is snapped to 0 and the position taken from the pager, so the
                // styling settles exactly on the selected page even if the last scroll step
                // stopped short.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    currentPosition = PagerSlidingTabStrip.this.pager.getCurrentItem();
                    currentPositionOffset = 0;
                    updateTabs();
                }
            }
        });
        updateTabs();
    }

    /**
     * Setters that change the titles go through updateTabs; those that only change drawing just
     * invalidate.
     */
    public void setTabPaddingLeftRight(int dp) {
        tabPaddingLeftRight = dp;
        updateTabs();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int dp) {
        indicatorHeight = dp;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setTextSize(int sp) {
        textSize = sp;
        updateTabs();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        updateTabs();
    }

    /** The extra scale of the selected title, e.g. 0.12 draws it at 112 %. */
    public void setZoomMax(float zoomMax) {
        this.zoomMax = zoomMax;
        updateTabs();
    }

    /** How selected (0..1) the title at index is at the current swipe state. */
    private float selectedFraction(int index) {
        // For example, at position 2 with offset 0.3, title 2 gives 0.7, title 3 gives 0.3 and
        // every other title gives 0.
        if (index == currentPosition) {
            return 1 - currentPositionOffset;
        }
        if (index == currentPosition + 1) {
            return currentPositionOffset;
        }
        return 0;
    }

    private void updateTabs() {
        // Every title is restyled on each call, not only the two that are changing.
        int padding = dp(tabPaddingLeftRight);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            float fraction = selectedFraction(i);
            if (fadeEnabled) {
                // ArgbEvaluator blends each channel, so at 0.5 the colour is half way between the
                // two; with zoomMax 0.12 the scale is then 1.06.
                tab.setTextColor((Integer) argbEvaluator.evaluate(fraction, textColor, selectedTextColor));
                tab.setScaleX(1 + zoomMax * fraction);
                tab.setScaleY(1 + zoomMax * fraction);
            } else {
                // Without fading the title switches over once the swipe passes half way.
                tab.setTextColor(fraction > 0.5f ? selectedTextColor : textColor);
            }
        }
        // Redraws so onDraw moves the indicator to the new offset.
        invalidate();
    }

    /** Keeps the indicator's title centred as far as the row can scroll. */
    private void scrollToCurrent() {
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            // x is where the indicator's left edge is heading, estimated from the current title's
            // width, and subtracting half the free space centres it; e.g. left 300, width 100,
            // offset 0.5 and a 400 px strip scroll to 200, and HorizontalScrollView clamps the
            // scroll at both ends.
            int x = (int) (tab.getLeft() + currentPositionOffset * tab.getWidth());
            scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // With no titles nothing is drawn, which also keeps getChildAt below from returning null.
        if (count == 0) {
            return;
        }
        int height = getHeight();
        int lineWidth = dp(1);

        paint.setColor(underlineColor);
        // The underline runs the whole row's width, 1 dp high at the bottom.
        canvas.drawRect(0, height - lineWidth, tabsContainer.getWidth(), height, paint);

        paint.setColor(dividerColor);
        // Draws a divider after every title except the last, over the middle half of the height.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight() - lineWidth / 2f, height / 4f, tab.getRight() + lineWidth / 2f,
                    height * 3 / 4f, paint);
        }

        // The indicator slides from the current title towards the next one as the swipe goes on.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // The indicator's edges move linearly from the current title's edges to the next one's,
        // e.g. 0..100 and 100..250 at offset 0.4 give 40..160; with no next title the indicator
        // stays put.
        if (currentPositionOffset > 0 && currentPosition + 1 < count) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        // indicatorHeight is converted from dp on every draw.
        canvas.drawRect(left, height - dp(indicatorHeight), right, height, paint);
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 12 dp at density 2.625
        // gives 31.5 + 0.5, which becomes 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
