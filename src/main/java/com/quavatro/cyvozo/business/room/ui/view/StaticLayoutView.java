/*
 * TextView that can also paint a prepared text Layout. In the default TextView mode it behaves
 * like its parent. In static layout mode, onDraw paints the layout over the normal text and
 * onMeasure sizes the view to that layout.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class StaticLayoutView extends TextView {
    private Layout layout;
    private TextMode textMode = TextMode.TEXT_MODE_TEXTVIEW;

    public enum TextMode{
        TEXT_MODE_TEXTVIEW,
        TEXT_MODE_STATICLAYOUT
    }

    public StaticLayoutView(Context context) {
        super(context);
    }

    public StaticLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(textMode == TextMode.TEXT_MODE_STATICLAYOUT) {
            // Saving and restoring keeps any canvas changes made while drawing the layout from
            // leaking into later drawing.
            canvas.save();
            if(layout != null)
                layout.draw(canvas, null, null, 0);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The measure specs are ignored here, so the parent's constraints do not limit the size in
        // this mode.
        if(layout != null && textMode == TextMode.TEXT_MODE_STATICLAYOUT)
            setMeasuredDimension(layout.getWidth(), layout.getHeight());
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
