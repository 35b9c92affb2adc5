// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by any
// registry): a layout holding a content view and, optionally, a RefreshHeader child. Pulling
// down while the content is at its top drags the header in; letting go past the header height
// starts a refresh (onRefresh). Pulling up at the bottom, with load-more enabled and a listener
// set, starts a load (onLoadMore). finishRefresh / finishLoadMore move everything back. The header
// hears every step through its RefreshHeader callbacks.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final long SPINNER_DURATION_MS = 250L;

    private final int touchSlop;
    private final int defaultHeaderHeight;
    private RefreshHeader refreshHeader;
    private View headerView;
    private View contentView;
    private int headerHeight;
    private boolean headerInitialized = false;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;

    private RefreshState state = RefreshState.None;
    private int spinner = 0;
    private ValueAnimator spinnerAnimator;

    private float downX;
    private float downY;
    private int dragDirection = 0; // 1 pulling down, -1 pulling up

    private final RefreshKernel kernel = new RefreshKernel() {
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultHeaderHeight = (int) (60 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        headerHeight = defaultHeaderHeight;
        setClipToPadding(false);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Ends a running refresh: the header hears onFinish, then everything moves back. */
    public SmartRefreshLayout finishRefresh() {
        if (state != RefreshState.Refreshing) {
            return this;
        }
        setState(RefreshState.RefreshFinish);
        // The header is always told success is true here, and the wait before moving back comes
        // only from its onFinish. The library also has finishRefresh(boolean) for a failed
        // refresh, and its no-argument form first waits out a short minimum time since the refresh
        // opened.
        int delay = refreshHeader != null ? Math.max(0, refreshHeader.onFinish(this, true)) : 0;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateSpinner(0, new Runnable() {
                    @Override
                    public void run() {
                        setState(RefreshState.None);
                    }
                });
            }
        }, delay);
        return this;
    }

    /** Ends a running load and moves the content back. */
    public SmartRefreshLayout finishLoadMore() {
        if (state != RefreshState.Loading) {
            return this;
        }
        setState(RefreshState.LoadFinish);
        // No footer is placed or told here, so only the content slides back. The library also
        // moves and notifies a RefreshFooter child when a load finishes.
        animateSpinner(0, new Runnable() {
            @Override
            public void run() {
                setState(RefreshState.None);
            }
        });
        return this;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (refreshHeader == null && child instanceof RefreshHeader) {
            refreshHeader = (RefreshHeader) child;
            headerView = child;
        } else if (contentView == null && child != headerView) {
            contentView = child;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == headerView) {
            headerView = null;
            refreshHeader = null;
            headerInitialized = false;
        } else if (child == contentView) {
            contentView = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxChildHeight = 0;
        int maxChildWidth = 0;
        if (contentView != null && contentView.getVisibility() != GONE) {
            measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            maxChildWidth = contentView.getMeasuredWidth();
            maxChildHeight = contentView.getMeasuredHeight();
        }
        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight()
                    + lp.leftMargin + lp.rightMargin, lp.width);
            int childHeightSpec = lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            headerView.measure(childWidthSpec, childHeightSpec);
            int measured = headerView.getMeasuredHeight();
            headerHeight = measured > 0 ? measured : defaultHeaderHeight;
            if (!headerInitialized && refreshHeader != null) {
                headerInitialized = true;
                refreshHeader.onInitialized(kernel, headerHeight, maxDragHeight());
            }
        }
        setMeasuredDimension(
                resolveSize(Math.max(maxChildWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                        widthMeasureSpec),
                resolveSize(Math.max(maxChildHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()),
                        heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (contentView != null && contentView.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            contentView.layout(cl, ct, cl + contentView.getMeasuredWidth(), ct + contentView.getMeasuredHeight());
        }
        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int hl = left + lp.leftMargin;
            int hb = top;
            headerView.layout(hl, hb - headerView.getMeasuredHeight(), hl + headerView.getMeasuredWidth(), hb);
        }
        applySpinner();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state != RefreshState.None && state != RefreshState.PullDownToRefresh
                && state != RefreshState.PullUpToLoad) {
            // A refresh or load runs: the content keeps its touches, the spinner stays.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && canPullDown(ev)) {
                        dragDirection = 1;
                        downY += touchSlop;
                    } else if (dy < 0 && canPullUp(ev)) {
                        dragDirection = -1;
                        downY -= touchSlop;
                    }
                }
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    return onInterceptTouchEvent(ev);
                }
                float dy = ev.getY() - downY;
                // Here the offset follows the finger at a fixed half rate and is clamped to
                // maxDragHeight. The library damps the drag on a curve that approaches
                // maxDragHeight without reaching it.
                int offset = (int) (dy * DRAG_RATE);
                if (dragDirection > 0) {
                    moveSpinner(Math.max(0, Math.min(offset, maxDragHeight())), true);
                    setState(spinner >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else {
                    moveSpinner(Math.min(0, Math.max(offset, -maxDragHeight())), true);
                    setState(-spinner >= headerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection > 0) {
                    onReleaseDown();
                } else if (dragDirection < 0) {
                    onReleaseUp();
                }
                dragDirection = 0;
                return true;
            default:
                return dragDirection != 0;
        }
    }

    private void onReleaseDown() {
        if (state == RefreshState.ReleaseToRefresh) {
            if (refreshHeader != null) {
                refreshHeader.onReleased(this, headerHeight, maxDragHeight());
            }
            animateSpinner(headerHeight, new Runnable() {
                @Override
                public void run() {
                    if (refreshHeader != null) {
                        refreshHeader.onStartAnimator(SmartRefreshLayout.this, headerHeight, maxDragHeight());
                    }
                    setState(RefreshState.Refreshing);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(SmartRefreshLayout.this);
                    }
                }
            });
        } else {
            animateSpinner(0, new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.None);
                }
            });
        }
    }

    private void onReleaseUp() {
        if (state == RefreshState.ReleaseToLoad) {
            animateSpinner(-headerHeight, new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.Loading);
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore(SmartRefreshLayout.this);
                    }
                }
            });
        } else {
            animateSpinner(0, new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.None);
                }
            });
        }
    }

    private boolean canPullDown(MotionEvent ev) {
        return enableRefresh && (state == RefreshState.None || state == RefreshState.PullDownToRefresh)
                && !canScroll(contentView, -1, ev.getX(), ev.getY());
    }

    private boolean canPullUp(MotionEvent ev) {
        return enableLoadMore && loadMoreListener != null
                && (state == RefreshState.None || state == RefreshState.PullUpToLoad)
                && !canScroll(contentView, 1, ev.getX(), ev.getY());
    }

    /** Whether view, or a child of it under (x, y), can still scroll in direction. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x - view.getLeft() - view.getTranslationX() + view.getScrollX();
            float localY = y - view.getTop() - view.getTranslationY() + view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScroll(child, direction, localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int maxDragHeight() {
        return (int) (headerHeight * MAX_DRAG_RATE);
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, oldState, newState);
        }
    }

    private void moveSpinner(int value, boolean isDragging) {
        spinner = value;
        applySpinner();
        if (refreshHeader != null && value >= 0) {
            float percent = headerHeight > 0 ? value / (float) headerHeight : 0f;
            refreshHeader.onMoving(isDragging, percent, value, headerHeight, maxDragHeight());
            if (isDragging) {
                refreshHeader.onPulling(percent, value, headerHeight, maxDragHeight());
            } else {
                refreshHeader.onReleasing(percent, value, headerHeight, maxDragHeight());
            }
        }
    }

    private void applySpinner() {
        if (contentView != null) {
            contentView.setTranslationY(spinner);
        }
        if (headerView != null) {
            // Here the header always moves with the spinner, whatever getSpinnerStyle returns. The
            // library reads that style to decide whether the header moves, scales or stays behind
            // the content.
            headerView.setTranslationY(Math.max(0, spinner));
        }
    }

    private void animateSpinner(int target, final Runnable onEnd) {
        if (spinnerAnimator != null) {
            spinnerAnimator.cancel();
            spinnerAnimator = null;
        }
        if (spinner == target) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(SPINNER_DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (spinnerAnimator == animator) {
                    spinnerAnimator = null;
                }
                if (!cancelled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        spinnerAnimator = animator;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spinnerAnimator != null) {
            spinnerAnimator.cancel();
            spinnerAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
