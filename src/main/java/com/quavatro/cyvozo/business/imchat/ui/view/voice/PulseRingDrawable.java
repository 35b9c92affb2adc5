/*
 * Self-animating drawable of three rings that grow from a 2x2 point at the center. They fade as
 * they widen and restart from the center once they span the bounds. draw advances the rings by the
 * time since the last frame, paints them, and calls invalidateSelf so drawing repeats every frame
 * while shown. onBoundsChange rebuilds the rings, while reset only flags them, and the
 * re-centering happens on the next draw. The color switches to cancelColor when either the
 * canceling or the warning flag is set.
 */
package com.quavatro.cyvozo.business.imchat.ui.view.voice;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class PulseRingDrawable extends Drawable {

    private final List<PulseRing> rings = new ArrayList<>();
    private RectF bounds = new RectF();
    private RectF centerRect = new RectF();
    /**
     * 0 means no frame yet; the next step then uses a fixed 8 ms, so the first frame after a reset
     * ignores the time since the last show.
     */
    private long lastFrameTime = 0;
    private Paint paint;
    /**
     * Consumed in updateRings, which re-centers every ring and zeroes its start time.
     */
    private boolean needsReset = true;
    private boolean canceling;
    private boolean warning;
    private int normalColor;
    private int cancelColor;

    public PulseRingDrawable(int normalColor, int cancelColor) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        this.normalColor = normalColor;
        this.cancelColor = cancelColor;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        synchronized (rings) {
            rings.clear();
            // 三个错落
            for (int i = 0; i < 3; i++) {
                rings.add(new PulseRing());
            }
        }
        this.bounds.set(bounds);
        centerRect.set(this.bounds.centerX() - 1, this.bounds.centerY()-1, this.bounds.centerX()+1, this.bounds.centerY()+1); // 中心点大小为 2*2
        needsReset = true;
    }


    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        if (bounds.width() == 0) {
            return;
        }

        updateRings();

        for (PulseRing ring : rings) {
            // Rings whose start time lies ahead are neither drawn nor moved, so they wait at the
            // center for their turn.
            if (ring.rect.width() > 0 && ring.isStarted()) {
                // 绘制波纹
                canvas.drawOval(ring.rect, ringPaint(ring.rect));
            }
        }
        invalidateSelf();
    }

    private void updateRings() {
        final List<PulseRing> rings = this.rings;
        if (needsReset) {
            synchronized (rings) {
                for (PulseRing ring : rings) {
                    ring.rect.set(centerRect);
                    ring.startTime = 0;
                }
            }
            needsReset = false;
        }
        long time = lastFrameTime == 0 ? 8 : System.currentTimeMillis() - lastFrameTime;
        for (int i = 0; i < rings.size(); i++) {
            PulseRing ring = rings.get(i);
            // Spreads the starts 700 ms apart: now, now+700 and now+1400 for the three rings.
            if (i == 0 && ring.startTime == 0) { // 初始化起始点
                ring.startTime = System.currentTimeMillis();
                for (int j = 0; j < rings.size(); j++) {
                    rings.get(j).startTime = ring.startTime + j * 700;
                }
            }
            if (ring.isStarted()) {
                // Each side moves 0.15 px per ms, so the width grows 0.3 px per ms; in 300 px
                // bounds a ring needs about (300-2)/0.3 ≈ 993 ms before snapping back.
                float speed = 0.15f * time;
                ring.rect.left -= speed;
                ring.rect.right += speed;
                ring.rect.top -= speed;
                ring.rect.bottom += speed;
                if (ring.rect.width() >= bounds.width()) {
                    ring.rect.set(centerRect);
                }
            }
        }
        lastFrameTime = System.currentTimeMillis();
    }

    private Paint ringPaint(RectF rect) {
        // Opacity falls linearly with width: a ring at half the bounds width gets half the color's
        // own alpha, and at full width none.
        float alpha = Math.max(0f, 1f - rect.width() / bounds.width());
        int color;
        // Canceling and warning share cancelColor; neither flag clears the other.
        if (canceling || warning) {
            color = cancelColor;
        } else {
            color = normalColor;
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int initialAlpha = Color.alpha(color);
        // Returns the shared Paint, recolored for each ring right before that ring is drawn.
        paint.setColor(Color.argb((int)(alpha * initialAlpha), red, green, blue));
        return paint;
    }

    public void reset() {
        lastFrameTime = 0;
        // Re-centering waits for the next draw; clearing lastFrameTime makes that frame use the
        // fixed 8 ms step.
        needsReset = true;
        setCanceling(false);
        setWarning(false);
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }

    public void setCanceling(boolean canceling) {
        this.canceling = canceling;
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

    private static class PulseRing {
        RectF rect = new RectF();
        long startTime;

        boolean isStarted() {
            // A start time still at 0 counts as started. A start time in the future keeps the ring
            // still and undrawn.
            return System.currentTimeMillis() >= startTime;
        }
    }

}
