/*
 * Centers a button's compound drawable together with its text. onLayout handles a top drawable by
 * setting equal top and bottom padding. onDraw handles a left or right drawable by recomputing
 * horizontal padding from the measured text width, the drawable's intrinsic width and the drawable
 * padding.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class DrawableCenterButton extends AppCompatButton {
    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * getCompoundDrawables is ordered left, top, right, bottom. With a top drawable, equal top and
     * bottom padding center the icon-plus-text block. For example, height 100, text 20, icon 40
     * and gap 8 give a 68px block and 16px padding each side. Horizontal padding is kept.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable[] drawables = getCompoundDrawables();
        Drawable top_img = drawables[1];
        if (top_img != null) {
            float textHeight;
            Paint.FontMetrics fm = getPaint().getFontMetrics();
            // The text height runs from ascent to descent, rounded up. The icon height and the
            // drawable gap are then added.
            textHeight = (float) Math.ceil(fm.descent - fm.ascent);
            textHeight = (float) (textHeight + top_img.getIntrinsicHeight() + getCompoundDrawablePadding());
            float padding = (getHeight() - textHeight) / 2;
            // Casting to int truncates, so a computed 16.5 becomes 16 on each side.
            setPadding(getPaddingLeft(), (int)padding, getPaddingRight(), (int)padding);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // The left drawable is checked first, so when both a left and a right drawable are set,
        // only the left one is centered.
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            Drawable drawableRight = drawables[2];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                float drawablePadding = getCompoundDrawablePadding();
                float drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Equal side padding centers the block. Width 200, text 60, icon 24 and gap 6 give
                // a body of 90 and 55px on each side.
                setPadding((int) (getWidth() - bodyWidth) / 2, getPaddingTop(), (int) (getWidth() - bodyWidth) / 2, getPaddingBottom());
            } else if (drawableRight != null) {
                float textWidth = getPaint().measureText(getText().toString());
                float drawablePadding = getCompoundDrawablePadding();
                float drawableWidth = drawableRight.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // All the slack goes to right padding, and top and bottom padding become zero. The
                // canvas is then shifted by half the slack, so width 200 with a body of 90 gives
                // right padding 110 and a shift of 55.
                setPadding(0, 0, (int) (getWidth() - bodyWidth), 0);
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        // The text and drawables are drawn onto the canvas as translated above.
        super.onDraw(canvas);
    }
}
