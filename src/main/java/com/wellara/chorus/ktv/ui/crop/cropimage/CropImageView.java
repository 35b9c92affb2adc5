/*
 * Draws a bitmap through a matrix built from rotation, scale and drag offset, then lays a dimming
 * mask and a frame over it. computeCrop places the frame from the view size and sizeScale, and fit
 * derives minScale and maxScale from that frame and the rotated bitmap, then resets the picture to
 * cover the frame. Size changes, a new ratio, rotation and setImage with fit all go through fit.
 * Zooming is two-step: zoomBy gathers factors and applyZoom applies them within the limits.
 */
package com.wellara.chorus.ktv.ui.crop.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture behind a crop frame: the picture can be dragged, zoomed (between minScale, where
 * it just covers the frame, and maxScale) and turned in steps; the frame is centred, at most 80% of
 * the width and of the height, and sizeScale times as high as wide. Outside the frame the picture is dimmed.
 */
public class CropImageView extends View {
    /**
     * Replaced by fit with the covering scale once both a picture and a non-empty frame exist,
     * together with maxScale at four times that value.
     */
    public float minScale = 1f;
    public float maxScale = 4f;

    private Bitmap bitmap;
    private float scale = 1f;
    /**
     * Product of the zoomBy factors not yet applied; 1 means none.
     */
    private float pendingZoom = 1f;
    private int rotation;
    /**
     * Drag offset, in pixels, of the picture's centre from the view's centre.
     */
    private float offsetX;
    private float offsetY;
    private float sizeScale = 1f;
    private boolean needDash = true;
    private float lastX;
    private float lastY;
    private final Rect crop = new Rect();
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dimPaint.setColor(0x99000000);
        updateDash();
    }

    public void setNeedDash(boolean needDash) {
        this.needDash = needDash;
        updateDash();
        invalidate();
    }

    private void updateDash() {
        float d = 6 * getResources().getDisplayMetrics().density;
        framePaint.setPathEffect(needDash ? new DashPathEffect(new float[]{d, d}, 0) : null);
    }

    /**
     * The frame's height as a share of its width (1 = square).
     */
    public void setSizeScale(float sizeScale) {
        // A ratio of zero or less falls back to a square frame.
        this.sizeScale = sizeScale > 0 ? sizeScale : 1f;
        computeCrop();
        fit();
        invalidate();
    }

    /**
     * Shows a new picture; fit puts it centred at the smallest scale that covers the frame.
     */
    public void setImage(BitmapWrapper image, boolean fit) {
        bitmap = image != null ? image.bitmap : null;
        // Rotation and drag are reset for each new picture; without fit, the previous scale stays.
        rotation = 0;
        offsetX = 0;
        offsetY = 0;
        if (fit) {
            fit();
        }
        invalidate();
    }

    /**
     * Turns the picture by degrees (positive clockwise).
     */
    public void setRoate(int degrees) {
        // The double modulo keeps the result in 0..359 for negative turns: at 90, turning by -180
        // gives -90 % 360 = -90, plus 360 is 270, and 270 % 360 stays 270.
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        fit();
    }

    public float getScale() {
        return scale;
    }

    /**
     * Asks for a zoom by factor, done by applyZoom.
     */
    public void zoomBy(float factor) {
        pendingZoom *= factor;
    }

    public void applyZoom() {
        // For example, with scale 1, minScale 0.8, maxScale 3.2 and zoomBy 2 called twice, the
        // product 4 is clamped to 3.2.
        scale = Math.max(minScale, Math.min(maxScale, scale * pendingZoom));
        pendingZoom = 1f;
        invalidate();
    }

    public int getCropLeft() {
        return crop.left;
    }

    public int getCropTop() {
        return crop.top;
    }

    public int getCropRight() {
        return crop.right;
    }

    public int getCropBottom() {
        return crop.bottom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeCrop();
        fit();
    }

    private void computeCrop() {
        int w = getWidth();
        int h = getHeight();
        // The width is the smaller of 80% of the view width and the width whose height at
        // sizeScale fits in 80% of the view height. A 1080 by 1920 view with ratio 1 gets an 864
        // square at left 108, top 528, right 972, bottom 1392.
        int cw = Math.min((int) (w * 0.8f), (int) (h * 0.8f / sizeScale));
        int ch = (int) (cw * sizeScale);
        crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
    }

    private void fit() {
        // Before the first layout the frame is empty, so fit waits until onSizeChanged.
        if (bitmap == null || crop.isEmpty()) {
            return;
        }
        // At 90 or 270 degrees the bitmap's width and height swap places on screen.
        boolean turned = rotation % 180 != 0;
        float bw = turned ? bitmap.getHeight() : bitmap.getWidth();
        float bh = turned ? bitmap.getWidth() : bitmap.getHeight();
        // The larger of the two ratios makes the picture cover the frame on both axes: a 2000 by
        // 1000 bitmap and an 864 square frame give max(0.432, 0.864) = 0.864, and maxScale becomes
        // 3.456.
        minScale = Math.max(crop.width() / bw, crop.height() / bh);
        maxScale = minScale * 4f;
        scale = minScale;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move adds the finger's shift since the last event; only the first pointer's
                // coordinates are read, so this is a one-finger drag.
                offsetX += event.getX() - lastX;
                offsetY += event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            matrix.reset();
            // Applied in order: centre the bitmap on the origin, turn it, scale it, then move that
            // centre to the view's centre plus the drag offset.
            matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postRotate(rotation);
            matrix.postScale(scale, scale);
            matrix.postTranslate(getWidth() / 2f + offsetX, getHeight() / 2f + offsetY);
            canvas.drawBitmap(bitmap, matrix, null);
        }
        // Four rectangles dim the areas above, below, left and right of the frame, leaving the
        // inside of the frame undimmed.
        canvas.drawRect(0, 0, getWidth(), crop.top, dimPaint);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, dimPaint);
        canvas.drawRect(crop, framePaint);
    }
}
