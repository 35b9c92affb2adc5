/*
 * Places its children left to right in rows that wrap at the available width, optionally stopping
 * after maxLines rows. onMeasure walks the visible children and starts a new row when the next
 * child would pass the width. It records in fitCount the index of the first child that would need
 * a row past the limit. onLayout repeats the same wrapping for children before fitCount and gives
 * the rest an empty frame. Whenever a measure pass cuts children off, every listener set so far
 * receives that index.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows that wrap at the layout's width. With a line limit,
 * children that do not fit in the allowed rows are not shown, and the listener is told how many
 * children fit.
 */
public class FlowLayout extends ViewGroup {

    public interface OnLimitListener {
        void onLimit(int limitCount);
    }

    public interface OnOverflowListener {
        void onOverflow(int fitCount);
    }

    public interface OnItemRemoveListener {
        void onItemRemove(int position);
    }

    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Integer.MAX_VALUE means no row limit until one of the setters below changes it.
     */
    private int maxLines = Integer.MAX_VALUE;
    private OnLimitListener limitListener;
    private OnOverflowListener overflowListener;
    private OnItemRemoveListener itemRemoveListener;
    /** Children at this index and after are beyond the line limit. */
    private int fitCount;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        requestLayout();
    }

    /**
     * Each of the three listener setters replaces only its own listener and all three overwrite
     * maxLines. Listeners set through the others stay and are notified too.
     */
    public void setMaxLines(int maxLines, OnLimitListener listener) {
        this.maxLines = maxLines;
        this.limitListener = listener;
        requestLayout();
    }

    public void setMaxLines(int maxLines, OnOverflowListener listener) {
        this.maxLines = maxLines;
        this.overflowListener = listener;
        requestLayout();
    }

    public void setOnItemRemoveListener(int maxLines, OnItemRemoveListener listener) {
        this.maxLines = maxLines;
        this.itemRemoveListener = listener;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width, the limit is Integer.MAX_VALUE, so no sum can pass it and
        // every child stays in the first row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedHeight = 0;
        int widest = 0;
        int count = getChildCount();
        // Reset on each pass, so a pass where everything fits clears an earlier cut.
        fitCount = count;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // The first visible child always opens a row, and a row that already has a child wraps
            // only when spacing plus this child passes maxWidth. For example, with maxWidth 300,
            // spacing 10 and three children 100 wide: the first is 100, the second gives
            // 100+10+100=210 and fits, and the third gives 210+10+100=320 and wraps. A child wider
            // than maxWidth still sits alone on its row.
            if (lines == 0 || (lineWidth > 0 && lineWidth + horizontalSpacing + cw > maxWidth)) {
                // In that example with maxLines 1, the third child finds lines == 1, so fitCount
                // becomes 2 and the loop stops. maxLines 0 shows no child at all.
                if (lines == maxLines) {
                    fitCount = i;
                    break;
                }
                if (lines > 0) {
                    // Vertical spacing goes only between rows, added as each row after the first
                    // opens.
                    usedHeight += lineHeight + verticalSpacing;
                }
                lines++;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += horizontalSpacing + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
            widest = Math.max(widest, lineWidth);
        }
        if (lines > 0) {
            // The last row's height is added after the loop, since rows are only totalled when a
            // new one opens.
            usedHeight += lineHeight;
        }
        // An exact width is kept. Otherwise the width is the widest row plus padding, limited by
        // the spec.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Listeners hear of a cut on every measure pass that makes one, so the same count can
        // arrive more than once.
        if (fitCount < count) {
            notifyLimit(fitCount);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Both loops go by child index, so GONE children skipped in onMeasure do not shift
            // which children count as cut.
            if (i >= fitCount) {
                // Beyond the line limit: laid out empty, so it takes no room.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, but against the laid-out width r - l. x already
            // includes the spacing after the previous child.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + horizontalSpacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    private void notifyLimit(int count) {
        if (limitListener != null) {
            limitListener.onLimit(count);
        }
        if (overflowListener != null) {
            overflowListener.onOverflow(count);
        }
        if (itemRemoveListener != null) {
            itemRemoveListener.onItemRemove(count);
        }
    }
}
