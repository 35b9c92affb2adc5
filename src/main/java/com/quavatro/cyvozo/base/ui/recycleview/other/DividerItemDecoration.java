/*
 * RecyclerView decoration that draws the theme's listDivider drawable after each child and
 * reserves room for it through item offsets. Vertical lists get a line under each item, inset by
 * the builder's paddings and optionally tinted. Horizontal lists get a full-height line to the
 * right of each item, with no padding or tint.
 */
package com.quavatro.cyvozo.base.ui.recycleview.other;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分割线ITEM
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single attribute, so the divider is read from index 0 of the obtained TypedArray.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    protected Builder builder;

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Builder builder) {
        this.builder = builder;
        final TypedArray a = builder.context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray must be recycled once the drawable has been read.
        a.recycle();
        orientation = builder.orientation == Builder.Orientation.VERTICAL
                ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Example: a 1080 px wide parent with no padding of its own and paddingStart and
        // paddingEnd of 32 gives a line from x 32 to x 1048.
        final int left = parent.getPaddingLeft() + builder.paddingStart;
        final int right = parent.getWidth() - parent.getPaddingRight() - builder.paddingEnd;

        if (builder.colorStyle == Builder.ColorStyle.CUSTOM) {
            // With a CUSTOM style the drawable is tinted using SRC_IN before each pass.
            divider.setColorFilter(builder.color, PorterDuff.Mode.SRC_IN);
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line begins just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The same placement, turned sideways: the line starts right of the child's right
            // margin and is as wide as the drawable.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Each item reserves the divider's intrinsic size plus builder.size after it. With a 2
            // px drawable and a size of 10, the bottom offset is 12 px and the line fills its top
            // 2 px.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight() + builder.size);
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth() + builder.size, 0);
        }
    }

    /**
     * 分割线饰品样式建造类
     */
    public static class Builder {

        protected Context context;

        /**
         * Defaults are a black tint, vertical orientation and the DEFAULT color style; size and
         * paddings start at 0.
         */
        protected int color = Color.BLACK;
        protected int size;
        protected int paddingStart;
        protected int paddingEnd;
        protected Orientation orientation = Builder.Orientation.VERTICAL;
        protected ColorStyle colorStyle = ColorStyle.DEFAULT;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Orientation
         */
        public enum Orientation {

            VERTICAL,

            HORIZONTAL
        }

        /**
         * color style
         */
        public enum ColorStyle {

            DEFAULT,

            CUSTOM
        }
    }

}
