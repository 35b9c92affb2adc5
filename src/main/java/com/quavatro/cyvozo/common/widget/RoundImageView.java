/*
 * Clips an ImageView's drawing to a rounded rectangle whose four corners share one radius taken
 * from XML attributes. All three constructors end in the three-argument one, which reads the
 * radius once and switches the view to a software layer. onDraw then rebuilds the clip from the
 * current size before ImageView draws.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;

/**
 * ♥任一角都是圆角的ImageView
 */
public class RoundImageView extends ImageView {
    /**
     * Corner radius in pixels, read from index 0 of the RoundImageView styleable; when the
     * attribute is absent it stays 0 and the clip is a plain rectangle.
     */
    private int cornerRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        cornerRadius = a.getDimensionPixelOffset(0, 0);
        a.recycle();
        // ♥使用软件绘制层，保证canvas.clipPath()生效
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = getWidth();
        int h = getHeight();
        RectF outerR = new RectF(0, 0, w, h);
        // The rectangle is rebuilt from getWidth/getHeight on every draw, so the clip follows
        // resizes; a 100x60 view with radius 12 has each corner cut by a 12px arc.
        path.addRoundRect(outerR, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
        // ♥毫无疑问，这句super.onDraw()要调在canvas.clipPath()后
        super.onDraw(canvas);
    }
}
