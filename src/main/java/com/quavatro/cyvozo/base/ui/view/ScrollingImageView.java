/*
 * Draws one decoded bitmap tiled downwards and slides it up or down by speed pixels per frame,
 * reversing direction at either end. The constructor reads speed, source and initial state from
 * attributes, decodes the source through the replaceable BITMAP_LOADER, and starts unless
 * initialState is non-zero. Each onDraw wraps offsetY into range, draws tiles until the clip is
 * covered, flips speed at the limits, moves offsetY and posts the next frame. Animation therefore
 * continues only while the view is started, has a bitmap and has a non-zero speed. viewHeight
 * comes from the first global layout or from setViewHeight.
 */
package com.quavatro.cyvozo.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quavatro.cyvozo.base.ui.R;

import java.util.Collections;
import java.util.List;

public class ScrollingImageView extends View {

    private int srcResId;
    private List<Bitmap> bitmaps;
    /**
     * Maps tile positions to entries in bitmaps; with a single source it is {0}, so every tile is
     * the same bitmap.
     */
    private int[] bitmapIndices;
    /**
     * Index into bitmapIndices of the tile drawn at offsetY; it advances each time a whole tile
     * scrolls past the top.
     */
    private int frameOffset = 0;
    /**
     * Height of the loaded bitmap, used as the scroll limit; it stays 0 when decoding returns
     * null.
     */
    private int bitmapHeight = 0;
    private int viewHeight = 0;
    private Rect clipBounds = new Rect();
    /**
     * Vertical position of the first tile, 0 or below while scrolling; each frame moves it by
     * |speed|.
     */
    private float offsetY = 0.0f;
    private float speed;
    private boolean started;

    /**
     * Runs after the first layout to record the measured height, then unregisters itself so later
     * layouts leave viewHeight unchanged.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewHeight = getMeasuredHeight();
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            };

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ParallaxView,
                0, 0);

        int initialState;
        try {
            initialState = typedArray.getInt(R.styleable.ParallaxView_initialState, 0);
            // Read as a dimension, so XML units are converted to pixels; the bare default is 10
            // px.
            speed = typedArray.getDimension(R.styleable.ParallaxView_speed, 10);
            srcResId = typedArray.getResourceId(R.styleable.ParallaxView_src, 0);
            setBitmap(srcResId);
        } finally {
            typedArray.recycle();
        }

        // An initialState of 0, which is also the default, starts scrolling at once; any other
        // value waits for start().
        if (initialState == 0) {
            start();
        }
    }

    private void setBitmap(int resId) {
        Bitmap src = BITMAP_LOADER.decode(getContext(), resId);
        if (src != null) {
            // When decoding returns null, bitmaps is empty and onDraw returns before drawing.
            bitmaps = Collections.singletonList(src);
            bitmapIndices = new int[]{0};
            bitmapHeight = bitmaps.get(0).getHeight();
        } else {
            bitmaps = Collections.emptyList();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The listener is added only when viewHeight is still 0.
        if (viewHeight == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas == null || bitmaps.isEmpty())
            return;

        canvas.getClipBounds(clipBounds);

        // Wraps offsetY: while a whole tile lies above the top, its height is added back and the
        // next tile becomes first. Example: with a 500 px bitmap, an offsetY of -520 becomes -20.
        while (true) {
            if (!(offsetY <= -getBitmap(frameOffset).getHeight()))
                break;

            offsetY += getBitmap(frameOffset).getHeight();
            frameOffset = (frameOffset + 1) % bitmapIndices.length;
        }

        float yDraw = offsetY;

        // Tiles are drawn downward until the next one would start below the clip height, so the
        // view is covered even when the first tile is partly above it.
        for (int i = 0; yDraw < clipBounds.height(); ++i) {
            Bitmap map = getBitmap((frameOffset + i) % bitmapIndices.length);
            int bitmapHeight = map.getHeight();

            canvas.drawBitmap(map, 0.0f, yDraw, null);

            yDraw += bitmapHeight;
        }

        // Bottom limit, using the field bitmapHeight (the loop's local of the same name is out of
        // scope here). Example: with a 1000 px bitmap, an 800 px view and speed 10, at offsetY
        // -190 the sum is 190+10+800 = 1000, so speed flips.
        if (Math.abs(offsetY) + Math.abs(speed) + viewHeight >= bitmapHeight) {
            speed = -speed;
        }

        // Top limit: when moving down and one more step would push offsetY above 0, the direction
        // flips back to up. Example: at offsetY -5 with speed -10, -5+10 > 0, so speed becomes 10.
        if (offsetY + Math.abs(speed) > 0.0f && speed < 0.0f) {
            Log.d("ScrollingImageView", "onDraw speed 反转 2");
            speed = -speed;
        }

        if (started && speed != 0.0f) {
            // Positive speed moves the image up (offsetY falls); negative speed moves it down.
            // With no room to scroll past one step, the image stays at the top.
            if (Math.abs(speed) + viewHeight >= bitmapHeight) {
                // Example: with a 1000 px bitmap, a 995 px view and speed 10, the sum is 1005 >=
                // 1000, so offsetY is held at 0.
                offsetY = 0.0f;
            } else if (speed > 0.0f) {
                Log.d("ScrollingImageView", "onDraw offset 2:" + offsetY);
                offsetY -= Math.abs(speed);
            } else {
                offsetY += Math.abs(speed);
                Log.d("ScrollingImageView", "onDraw offset 2:" + offsetY);
            }
            // On API 16 and later the next frame is timed to the display's animation frame; older
            // versions post a plain invalidate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                postInvalidate();
            }
        }
    }

    private Bitmap getBitmap(int index) {
        return bitmaps.get(bitmapIndices[index]);
    }

    public void setSrcByResId(int id) {
        // Ignored once scrolling has started, so the source can only be changed before start.
        if (started)
            return;
        setBitmap(srcResId = id);
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setSpeed(float speed) {
        // The sign sets the direction: positive moves the image up. The new value takes effect on
        // the next frame.
        this.speed = speed;

        // when new speed set, invalidate
        if (started) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                postInvalidate();
            }
        }
    }

    public void start() {
        if (!started) {
            started = true;

            // started, invalidate
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                postInvalidate();
            }
        }
    }


    public interface BitmapLoader {
        /**
         * Loads the bitmap for the given resource id.
         * @param context Context
         * @param resId Resource id
         * @return Bitmap
         */
        Bitmap decode(Context context, int resId);
    }

    /**
     * Public and static, so assigning another loader changes decoding for every instance
     * constructed afterwards.
     */
    public static BitmapLoader BITMAP_LOADER = new BitmapLoader() {
        @Override
        public Bitmap decode(Context context, int resId) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
    };
}
