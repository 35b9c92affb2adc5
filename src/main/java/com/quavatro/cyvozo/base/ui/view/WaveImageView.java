/*
 * Draws two concentric rings behind the image that grow from a small radius to half the view's
 * larger side while fading to transparent, and this repeats forever. Two endless ValueAnimators
 * run half a cycle apart. Each feeds a static listener that writes one ring's radius and paint
 * color into the view and then invalidates it, and onDraw paints both rings before the image.
 * onSizeChanged sets the center and the radius range that the listeners read. Animation starts
 * when inflation finishes, is cancelled on detach, and resumes on re-attach only if it was
 * running.
 */
package com.quavatro.cyvozo.base.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 继承ImageView，实现雷达波涟漪扩散效果 所需资源：1 ImageView 2 ValueAnimator
 */
public class WaveImageView extends ImageView {

    /**
     * 第1圈圆的半径
     */
    private float firstRadius;
    /**
     * 第2圈圆的半径
     */
    private float secondRadius;

    /**
     * 波纹颜色
     */
    private int waveColor = Color.parseColor("#ccffffff");

    /**
     * 圆心
     */
    private PointF center;

    private ValueAnimator firstAnimator;//第一圈波纹的属性动画
    private ValueAnimator secondAnimator;//第二圈波纹的属性动画
    /**
     * Set when detach cancels running animators, so that onAttachedToWindow knows to restart them;
     * it is cleared again on restart.
     */
    private boolean cancelledOnDetach = false;

    /**
     * 900 ms is half of the 1800 ms duration, so the second ring runs half a cycle behind the
     * first.
     */
    private int startDelay = 900;
    private int duration = 1800;

    private Paint firstPaint = null;
    private Paint secondPaint = null;

    public WaveImageView(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        init();
    }

    /**
     * Fraction of maxRadius at which each ring starts growing.
     */
    private float ratio = 0.12f;
    /**
     * 最大半径，最小半径
     */
    private float maxRadius = 0, minRadius = 0;

    private void init(){
        firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SCREEN mode lightens what lies underneath, so overlapping rings brighten rather than
        // cover each other.
        firstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        firstAnimator = ValueAnimator.ofFloat(1f).setDuration(duration);
        firstAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
        firstAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // The listener reaches the view only through a WeakReference, so the animator's reference
        // alone does not keep the view reachable.
        firstAnimator.addUpdateListener(new FirstWaveUpdater(this));


        secondAnimator = ValueAnimator.ofFloat(1f).setDuration(duration);
        secondAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
        secondAnimator.setStartDelay(startDelay);
        secondAnimator.setRepeatCount(ValueAnimator.INFINITE);
        secondAnimator.addUpdateListener(new SecondWaveUpdater(this));

    }

    public void startAnimation(){
        firstAnimator.start();
        secondAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Center and radii depend on size, so they are recomputed on every size change, and onDraw
        // reads a center set here; e.g. a 200x100 view gives center (100,50), maxRadius 100 and
        // minRadius 12.
        this.center = new PointF(width / 2, height / 2);

        this.maxRadius = Math.max(width, height) / 2f;
        this.minRadius = maxRadius * ratio;
    }

    @Override
    protected void onDraw(Canvas canvas){
        //绘制两圈扩散波纹
        canvas.drawCircle(center.x, center.y, firstRadius, firstPaint); //绘制第一圈
        canvas.drawCircle(center.x, center.y, secondRadius, secondPaint); //绘制第2圈

        // The image is drawn after the circles, so it sits on top of both rings.
        super.onDraw(canvas);
    }

    /**
     * 对某一个值做插值运算，得到以当前fraction进行的插值值
     * @param fraction 当前进行的比率
     * @param startValue 开始值
     * @param endValue 结束值
     * @return fraction进行到 startValue 到 endValue 之间的插值
     */
    public Float interpolateNumber(float fraction, Number startValue, Number endValue){
        // Linear interpolation: with minRadius 12, maxRadius 100 and fraction 0.5, the result is
        // 12 + 0.5*88 = 56.
        float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }

    /**
     * 对颜色值做插值运算，得到以当前fraction进行的颜色插值值
     * 参考TypeEvaluator的实现，需要向插值后的颜色中加入a值
     */
    public Object interpolateColor(float fraction, Object startValue, Object endValue){
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each ARGB channel moves on its own with truncated int steps; fading #ccffffff toward 0
        // at fraction 0.5 gives alpha 204-102 = 102 and each color channel 255-127 = 128.
        return ((startA + (int) (fraction * (endA - startA))) << 24)
            | ((startR + (int) (fraction * (endR - startR))) << 16)
            | ((startG + (int) (fraction * (endG - startG))) << 8)
            | ((startB + (int) (fraction * (endB - startB))));
    }

    @Override
    protected void onFinishInflate(){

        super.onFinishInflate();

        // Starts the rings as soon as the layout has been inflated, before the view is attached.
        startAnimation();
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        if (cancelledOnDetach) {
            cancelledOnDetach = false;
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow(){
        // Only animators that were started are cancelled and flagged, so a view that was never
        // animating stays idle after re-attach.
        if (firstAnimator.isStarted() || secondAnimator.isStarted()) {
            cancelledOnDetach = true;
            firstAnimator.cancel();
            secondAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private static class FirstWaveUpdater implements ValueAnimator.AnimatorUpdateListener {

        WeakReference<WaveImageView> reference;

        FirstWaveUpdater(WaveImageView reference){

            this.reference = new WeakReference<WaveImageView>(reference);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator){

            // Skips the frame once the view has been garbage collected.
            if (reference == null || reference.get() == null) {
                return;
            }
            WaveImageView view = reference.get();
            // One animated value drives both growth and fade, so a ring is at its largest when it
            // is fully transparent.
            view.firstRadius = view.interpolateNumber((Float) animator.getAnimatedValue(), view.minRadius, view.maxRadius);
            view.firstPaint.setColor((Integer) view.interpolateColor((Float) animator.getAnimatedValue(), view.waveColor, 0x00));
            view.invalidate();
        }
    }

    private static class SecondWaveUpdater implements ValueAnimator.AnimatorUpdateListener {

        WeakReference<WaveImageView> reference;

        SecondWaveUpdater(WaveImageView reference){

            this.reference = new WeakReference<WaveImageView>(reference);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator){

            if (reference == null || reference.get() == null) {
                return;
            }
            WaveImageView view = reference.get();
            // Same steps as FirstWaveUpdater, but it writes the second ring's radius and paint.
            view.secondRadius = view.interpolateNumber((Float) animator.getAnimatedValue(), view.minRadius, view.maxRadius);
            view.secondPaint.setColor((Integer) view.interpolateColor((Float) animator.getAnimatedValue(), view.waveColor, 0x00));
            view.invalidate();
        }
    }
}
