/*
 * A drawee view whose drawing catches exceptions. Any Exception thrown while the parent draws is
 * logged with its message and the draw returns normally, instead of the exception leaving onDraw
 * on the UI thread.
 */
package com.quavatro.cyvozo.fresco.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.logger.AppLogger;

public class SafetySimpleDraweeView extends SimpleDraweeView {

    public SafetySimpleDraweeView(Context context) {
        super(context);
    }

    public SafetySimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafetySimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        }
    }

}
