/*
 * Draws a pinned section title over a ListView whose adapter is an AlphabetAdapter. setTitle
 * supplies the title view, and onMeasure and onLayout size and place it. updateTitle asks the
 * adapter for a position's state, binds the section text and moves the title to match.
 * dispatchDraw paints it after the list's children, so it sits on top of them.
 */
package com.quavatro.cyvozo.common.widget.alphabetlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AlphabetListView extends ListView {
    private int titleHeight;

    private int titleWidth;

    private AlphabetAdapter<Object> sectionAdapter;

    private View titleView;

    /**
     * Set by updateTitle; when false the title keeps its layout but is not drawn.
     */
    private boolean titleVisible;

    public AlphabetListView(Context context) {
        super(context);
    }

    public AlphabetListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (titleVisible && titleView != null) {
            drawChild(canvas, titleView, getDrawingTime());
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (titleView != null) {
            // The title is not a real child, so it is measured here with the list's own specs and
            // its size cached for layout.
            measureChild(titleView, widthMeasureSpec, heightMeasureSpec);
            titleWidth = titleView.getMeasuredWidth();
            titleHeight = titleView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (titleView != null) {
            // This resets any push-up offset, and updateTitle then recomputes it from the first
            // visible position.
            titleView.layout(0, 0, titleWidth, titleHeight);
            updateTitle(getFirstVisiblePosition());
        }
    }

    public void updateTitle(int position) {
        if (titleView == null) {
            return;
        }
        if (sectionAdapter == null || !(sectionAdapter instanceof AlphabetAdapter)) {
            return;
        }
        int sectionState = sectionAdapter.getSectionState(position);
        switch (sectionState) {
            case 0: // 无
                // The title is hidden but keeps its last layout and text.
                titleVisible = false;
                break;
            case 1: // title pinned at the top
                // Relays out only when an earlier push-up left the title shifted.
                if (titleView.getTop() != 0) {
                    titleView.layout(0, 0, titleWidth, titleHeight);
                }
                sectionAdapter.bindSectionView(titleView, position);
                titleVisible = true;
                break;
            case 2: // last item of a section: the title is pushed up
                // With a title 50 px high and the first child's bottom at 30, y becomes -20, so
                // the title spans -20 to 30 and the next section appears to push it off.
                View firstView = getChildAt(0);
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int titleViewHeight = titleView.getHeight();
                    int y;
                    if (bottom < titleViewHeight) {
                        y = bottom - titleViewHeight;
                    } else {
                        y = 0;
                    }
                    sectionAdapter.bindSectionView(titleView, position);
                    if (titleView.getTop() != y) {
                        titleView.layout(0, y, titleWidth, titleHeight + y);
                    }
                    titleVisible = true;
                }
                break;
        }
    }

    public void setTitle(View v) {
        this.titleView = v;
        if (v != null) {
            setFadingEdgeLength(0);
        }
        // Triggers onMeasure and onLayout, which measure and place the new title.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter is ignored and not passed to the ListView, so the previous adapter
        // stays in place.
        if (adapter instanceof AlphabetAdapter) {
            this.sectionAdapter = (AlphabetAdapter) adapter;
            super.setAdapter(adapter);
        }
    }

}
