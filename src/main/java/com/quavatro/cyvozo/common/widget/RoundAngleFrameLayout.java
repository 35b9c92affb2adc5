/*
 * A FrameLayout that rounds each of its four corners by its own radius when drawing children. The
 * constructor reads the radii from attributes and prepares a paint that erases pixels;
 * dispatchDraw then either clips the canvas to a rounded-rectangle path or draws the children into
 * an offscreen layer and erases the four corner areas. drawMode chooses between these and starts
 * at 1, the clipping path. The background is drawn before dispatchDraw, so only children get
 * rounded corners.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;

/**
 * 可自定义圆角的FrameLayout
 *
 */
public class RoundAngleFrameLayout extends FrameLayout {

    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;


    private Paint cornerPaint;
    private Paint layerPaint;

    private int drawMode = 1;

    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
            // Index 2 is the shared radius used for any corner whose own attribute is absent;
            // without attributes all radii stay 0.
            float defaultRadius = array.getDimension(2, 0.0F);
            this.topLeftRadius = array.getDimension(3, defaultRadius);
            this.topRightRadius = array.getDimension(4, defaultRadius);
            this.bottomLeftRadius = array.getDimension(0, defaultRadius);
            this.bottomRightRadius = array.getDimension(1, defaultRadius);
            array.recycle();
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes destination pixels wherever this opaque paint draws, turning each corner
        // shape into a transparent hole.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }
    public RoundAngleFrameLayout(Context context) {
        this(context, null);
    }
    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (drawMode == 1) {
            clipRoundCorners(canvas);
        } else {
            drawMaskedCorners(canvas);
        }
    }

    private void clipRoundCorners(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        Path clipWindow = new Path();
        // Traces the outline clockwise from the left edge below the top-left arc. With w 200, h
        // 100 and every radius 10 it visits (0,10), (10,0), (190,0), (200,10), (200,90),
        // (190,100), (10,100) and (0,90). A zero radius collapses that arc's rect to a point,
        // leaving a square corner.
        clipWindow.moveTo(0, topLeftRadius);
        clipWindow.arcTo(new RectF(0, 0, 2 * topLeftRadius, 2 * topLeftRadius), -180F, 90F);
        clipWindow.lineTo(w - topRightRadius, 0);
        clipWindow.arcTo(new RectF(w - 2 * topRightRadius, 0, w, 2 * topRightRadius), -90F, 90F);
        clipWindow.lineTo(w, h - bottomRightRadius);
        clipWindow.arcTo(new RectF(w - 2 * bottomRightRadius, h - 2 * bottomRightRadius, w, h), 0F, 90F);
        clipWindow.lineTo(bottomLeftRadius, h);
        clipWindow.arcTo(new RectF(0, h - 2 * bottomLeftRadius, 2 * bottomLeftRadius, h), 90f, 90f);
        clipWindow.close();
        // The clip must be set before super.dispatchDraw so every child is drawn inside it.
        canvas.clipPath(clipWindow);
        super.dispatchDraw(canvas);
    }

    private void drawMaskedCorners(Canvas canvas) {
        // The offscreen layer confines the erase to the children's pixels instead of cutting holes
        // in whatever lies beneath this view; restore then composites the layer back.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
        // Children are drawn first so the corner paths erase from them.
        super.dispatchDraw(canvas);
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        canvas.restore();
    }

    private void drawTopLeftCorner(Canvas canvas) {
        // Each corner path is the square of side r at that corner minus its quarter circle; a zero
        // radius draws nothing.
        if (topLeftRadius > 0) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            // Sweeping -90 degrees from the top point runs counter-clockwise back to (0, radius),
            // closing the corner wedge.
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90f, -90f);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius > 0) {
            final int w = getWidth();
            Path path = new Path();
            path.moveTo(w - topRightRadius, 0);
            path.lineTo(w, 0);
            path.lineTo(w, topRightRadius);
            path.arcTo(new RectF(w - 2 * topRightRadius, 0, w, topRightRadius * 2), 0f, -90f);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            final int h = getHeight();
            Path path = new Path();
            path.moveTo(0, h - bottomLeftRadius);
            path.lineTo(0, h);
            path.lineTo(bottomLeftRadius, h);
            path.arcTo(new RectF(0, h - 2 * bottomLeftRadius, bottomLeftRadius * 2, h), 90f, 90f);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius > 0) {
            final int h = getHeight();
            final int w = getWidth();
            Path path = new Path();
            path.moveTo(w - bottomRightRadius, h);
            path.lineTo(w, h);
            path.lineTo(w, h - bottomRightRadius);
            path.arcTo(new RectF(w - 2 * bottomRightRadius, h - 2 * bottomRightRadius, w, h), 0f, 90f);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

}
