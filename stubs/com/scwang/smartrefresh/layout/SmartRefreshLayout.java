/* Stand-in for the SmartRefreshLayout library (pull to refresh), under the names this app calls. */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view (its first child). Pulling the content down past the header height and
 * letting go refreshes; scrolling a list to its end, or pulling it up there, loads more. The header
 * and footer come from the creators, which are asked when the layout is inflated or attached. The
 * creators are the defaults of every layout, so the last one set serves them all.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;
    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    /**
     * This kernel does nothing for the header it is given; the library's kernel lets a header move
     * the content and change the refresh state.
     */
    private final RefreshKernel kernel = new RefreshKernel() {
    };
    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int offset;
    private float downY;
    private boolean dragging;
    private ValueAnimator animator;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Starts a refresh as if the user had pulled. */
    public boolean autoRefresh() {
        if (state != RefreshState.None) {
            return false;
        }
        setupParts();
        startRefresh();
        return true;
    }

    public SmartRefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing || state == RefreshState.RefreshReleased) {
            int delay = header != null ? header.onFinish(this, success) : 0;
            setState(RefreshState.RefreshFinish);
            animateTo(0, delay);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading) {
            // The footer gets no callbacks here, not even on finish; the library tells the footer
            // of pulling, state changes and finishing as it does the header.
            setState(RefreshState.LoadFinish);
            animateTo(0, 0);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupParts();
    }

    private void setupParts() {
        if (content == null && getChildCount() > 0) {
            // Here the first child is always the content, and the header and footer come only from
            // the creators; the library instead takes a header and footer from the XML children,
            // ordered header, content, footer.
            content = getChildAt(0);
            if (content instanceof RecyclerView) {
                ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Reaching the end of the list asks for more, as a pull-up would.
                        if (dy > 0 && !recyclerView.canScrollVertically(1) && state == RefreshState.None
                                && loadMoreListener != null) {
                            startLoadMore();
                        }
                    }
                });
            }
        }
        if (header == null && headerCreator != null) {
            header = headerCreator.createRefreshHeader(getContext(), this);
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (footer == null && footerCreator != null) {
            footer = footerCreator.createRefreshFooter(getContext(), this);
            addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int headerHeight() {
        return header == null ? 0 : header.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return footer == null ? 0 : footer.getView().getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (child == content) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }
        if (header != null) {
            header.onInitialized(kernel, headerHeight(), maxDragHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (child == content) {
                child.layout(0, 0, width, height);
            } else if (header != null && child == header.getView()) {
                child.layout(0, -child.getMeasuredHeight(), width, 0);
            } else {
                child.layout(0, height, width, height + child.getMeasuredHeight());
            }
        }
        moveTo(offset);
    }

    private int maxDragHeight() {
        return headerHeight() * 5 / 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || state != RefreshState.None) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && !content.canScrollVertically(-1) && refreshListener != null && header != null) {
                    dragging = true;
                } else if (dy < -touchSlop && !content.canScrollVertically(1) && loadMoreListener != null) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && state == RefreshState.None;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int pull = (int) ((ev.getY() - downY) / 2);
                if (pull > 0 && header != null) {
                    pull = Math.min(pull, maxDragHeight());
                    moveTo(pull);
                    header.onPulling(pull / (float) Math.max(1, headerHeight()), pull, headerHeight(), maxDragHeight());
                    setState(pull >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (pull < 0) {
                    moveTo(Math.max(pull, -footerHeight() * 2));
                    setState(RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh) {
                    header.onReleased(this, headerHeight(), maxDragHeight());
                    startRefresh();
                } else if (state == RefreshState.PullUpToLoad && offset <= -footerHeight()) {
                    startLoadMore();
                } else {
                    setState(RefreshState.None);
                    animateTo(0, 0);
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        setState(RefreshState.RefreshReleased);
        animateTo(headerHeight(), 0);
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.onStartAnimator(this, headerHeight(), maxDragHeight());
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animateTo(-footerHeight(), 0);
        loadMoreListener.onLoadMore(this);
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, oldState, newState);
        }
    }

    private void moveTo(int y) {
        offset = y;
        for (int k = 0; k < getChildCount(); k++) {
            getChildAt(k).setTranslationY(y);
        }
    }

    private void animateTo(final int target, long delay) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setStartDelay(delay);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (Integer) animation.getAnimatedValue();
                moveTo(y);
                if (header != null && y > 0) {
                    header.onReleasing(y / (float) Math.max(1, headerHeight()), y, headerHeight(), maxDragHeight());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (target == 0 && (state == RefreshState.RefreshFinish || state == RefreshState.LoadFinish)) {
                    setState(RefreshState.None);
                }
            }
        });
        animator.start();
    }
}
