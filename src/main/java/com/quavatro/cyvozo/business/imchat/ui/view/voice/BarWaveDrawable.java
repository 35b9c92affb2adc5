/*
 * Self-animating drawable of eight vertical bars. Four bars step in from the left edge and four
 * mirror them from the right. Each bar bounces between zero and a maximum height around the
 * vertical center. Bars are built on bounds changes and again on the first draw. Each draw
 * advances every bar by the elapsed time, strokes them as round-capped lines with one shared
 * Paint, and calls invalidateSelf so the animation keeps going. The Paint color is the only
 * styling state, and the highlight and warning setters switch it between the normal and active
 * colors.
 */
package com.quavatro.cyvozo.business.imchat.ui.view.voice;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class BarWaveDrawable extends Drawable {

    /**
     * Horizontal gap in px; bar i sits (i+1) gaps in from its edge, e.g. 10, 20, 30 and 40 dp.
     */
    private static final int barSpacing = DensityUtil.dpToPx(ContextUtils.getContext(), 10);
    /**
     * Height at which a growing bar turns back. Also caps the drawn bottom at twice this value
     * below the canvas top.
     */
    private static final int barMaxHeight = DensityUtil.dpToPx(ContextUtils.getContext(), 12);
    /**
     * Bar thickness; bars are drawn as lines, so the stroke width sets it even though the style is
     * FILL.
     */
    private static final int barStrokeWidth = DensityUtil.dpToPx(ContextUtils.getContext(), 2.5f);
    // 颜色
    private int colorNormal;
    private int colorActive;

    private final List<WaveBar> bars = new ArrayList<>();
    private RectF bounds = new RectF();
    /**
     * Makes the first draw rebuild the bars from the current bounds.
     */
    private boolean initPending = true;
    /**
     * 0 until the first frame, which then steps by a fixed 8 ms instead of real elapsed time.
     */
    private long lastFrameTime = 0;
    private Paint paint;

    public BarWaveDrawable(int colorNormal, int colorActive) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorNormal);
        paint.setStrokeWidth(barStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.colorNormal = colorNormal;
        this.colorActive = colorActive;

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);

        // 构建 bars
        buildBars();
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Returns before invalidateSelf, so with zero width no animation loop starts until
        // something else triggers a draw.
        if (bounds.width() == 0) {
            return;
        }
        updateBars();
        for (WaveBar bar : bars) {
            bar.drawBar(canvas, paint);
        }
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    private void buildBars() {
        int centerY = (int) bounds.centerY();
        synchronized (bars) {
            bars.clear();
            // 初始高低错落
            for (int i = 0; i < 4; i++) {
                // Starting heights are 0, 1/4, 1/2 and 3/4 of the maximum with integer division,
                // e.g. 0, 9, 18 and 27 for a 36 px max, so neighbors move out of phase.
                bars.add(new WaveBar((int) (bounds.left + barSpacing * (1+i)), centerY, i*barMaxHeight/4));
            }
            for (int i = 0; i < 4; i++) {
                bars.add(new WaveBar((int) (bounds.right - barSpacing * (1+i)), centerY, i*barMaxHeight/4));
            }
        }
    }

    private void updateBars() {
        if (initPending) {
            buildBars();
            initPending = false;
        }

        final List<WaveBar> bars = this.bars;
        long time = lastFrameTime == 0 ? 8 : System.currentTimeMillis() - lastFrameTime;
        for (int i = 0; i < bars.size(); i++) {
            WaveBar bar = bars.get(i);
            // The stride is 0.12 px per ms, so a 16 ms frame gives 1.92.
            bar.step(time * 0.12f);
        }
        lastFrameTime = System.currentTimeMillis();
    }

    public void reset() {
        lastFrameTime = 0;
        // Both setters write the same Paint color, so the later call decides it; here both restore
        // the normal color.
        setHighlighted(false);
        setWarned(false);
    }

    public void setHighlighted(boolean active) {
        paint.setColor(active ? colorActive : colorNormal);
    }

    public void setWarned(boolean warned) {
        paint.setColor(warned ? colorActive : colorNormal);
    }

    private static class WaveBar {
        int centerY;
        int height;
        int x;
        boolean growing;

        WaveBar(int x, int centerY, int initialHeight) {
            this.centerY = centerY;
            this.x = x;
            height = initialHeight;
        }

        void setHeight(int height) {
            this.height = height < 0 ? 0 : height;
        }

        int getHeight() {
            return height;
        }

        void step(float stride) {
            // The int cast truncates toward zero: with stride 1.92, a growing bar of height 5
            // becomes 6 while a shrinking one becomes 3.
            if (growing) {
                setHeight((int) (getHeight() + stride));
            } else {
                setHeight((int) (getHeight() - stride));
            }
            // Direction flips only at the ends. growing starts false, so a bar at 0 is clamped and
            // turned around on its first step.
            if (getHeight() >= barMaxHeight) {
                growing = false;
            } else if (getHeight() <= 0) {
                growing = true;
            }
        }

        void drawBar(Canvas canvas, Paint paint) {
            // At height 0 this still gives a 1 px line above center, plus the round caps.
            int top = centerY - Math.max(1, height / 2); // 尽可能保持显示
            top = top < 0 ? 0 : top;
            int bottom = centerY + height / 2;
            bottom = bottom > barMaxHeight*2 ? barMaxHeight*2 : bottom; // 保持不超过 Y 轴
            canvas.drawLine(x, top, x, bottom, paint);
        }
    }
}
