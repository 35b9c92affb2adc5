/*
 * Draws three concentric rings behind the image. Each grows from 12% of half the larger side up to
 * that full half while fading from translucent white to transparent, and this repeats forever.
 * Three ValueAnimators share an 1800 ms duration and are staggered by 0, 600 and 1200 ms. Each
 * feeds a weakly held listener that sets one ring's radius and color and then invalidates the
 * view. onMeasure fills in the radius range and onSizeChanged the center, while the listeners skip
 * frames until the radii are non-zero. The animators start whenever the view attaches to a window
 * and are cancelled whenever it detaches.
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
public class WaveThreeImageView extends ImageView {

	private final static String TAG = WaveThreeImageView.class.getSimpleName();
	/**
	 * 第1圈圆的半径
	 */
	private float firstRadius;
	/**
	 * 第2圈圆的半径
	 */
	private float secondRadius;
	/**
	 * 第3圈圆的半径
	 */
	private float thirdRadius;

	/**
	 * 波纹颜色
	 */
	private int waveColor = Color.parseColor("#ccffffff");

	/**
	 * 圆心
	 */
	private PointF center;

	private ValueAnimator firstAnimator;// 第一圈波纹的属性动画
	private ValueAnimator secondAnimator;// 第二圈波纹的属性动画
	private ValueAnimator thirdAnimator;// 第三圈波纹的属性动画

	/**
	 * 600 and 1200 ms split the 1800 ms duration into thirds, so the three rings stay evenly
	 * spaced.
	 */
	private int secondDelay = 600;
	private int thirdDelay = 1200;
	private int duration = 1800;

	private Paint firstPaint = null;
	private Paint secondPaint = null;
	private Paint thirdPaint = null;

	public WaveThreeImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init();
	}

	private float ratio = 0.12f;
	/**
	 * 最大半径，最小半径
	 */
	private float maxRadius = 0, minRadius = 0;
	private int viewWidth;
	private int viewHeight;

	private void init() {
		firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SCREEN mode lightens what lies underneath, so overlapping rings brighten instead of
		// hiding each other.
		firstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

		secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

		thirdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thirdPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

		// Runs from 0 to 1, but the listeners read getAnimatedFraction, so only the timing and
		// interpolator matter, not this range.
		firstAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
		// Factor 0.4 makes progress elapsed^0.8, so rings start slowly and speed up near the edge;
		// e.g. at half the elapsed time the fraction is about 0.574.
		firstAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
		firstAnimator.addUpdateListener(new FirstWaveUpdater(this));
		firstAnimator.setRepeatCount(ValueAnimator.INFINITE);

		secondAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
		secondAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
		secondAnimator.setStartDelay(secondDelay);
		secondAnimator.addUpdateListener(new SecondWaveUpdater(this));
		secondAnimator.setRepeatCount(ValueAnimator.INFINITE);

		thirdAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
		thirdAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
		thirdAnimator.setStartDelay(thirdDelay);
		thirdAnimator.addUpdateListener(new ThirdWaveUpdater(this));
		thirdAnimator.setRepeatCount(ValueAnimator.INFINITE);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		// Radii are set only for a non-zero measured size; a zero size leaves them at 0, which
		// makes every updater skip its frame. E.g. 300x200 gives maxRadius 150 and minRadius 18.
		if (viewWidth != 0 && viewHeight != 0) {
			maxRadius = Math.max(viewWidth, viewHeight) / 2f;
			minRadius = maxRadius * ratio;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (viewWidth != 0 && viewHeight != 0) {
			// Uses the size saved by onMeasure rather than w and h, and keeps the previous center
			// if that size is zero.
			this.center = new PointF(viewWidth / 2, viewHeight / 2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 绘制三圈扩散波纹
		canvas.drawCircle(center.x, center.y, firstRadius, firstPaint); // 绘制第一圈
		canvas.drawCircle(center.x, center.y, secondRadius, secondPaint); // 绘制第2圈
		canvas.drawCircle(center.x, center.y, thirdRadius, thirdPaint); // 绘制第3圈

		// The image is drawn after the circles, so it sits on top of all three rings.
		super.onDraw(canvas);
	}

	/**
	 * 对某一个值做插值运算，得到以当前fraction进行的插值值
	 * 
	 * @param fraction
	 *            当前进行的比率
	 * @param startValue
	 *            开始值
	 * @param endValue
	 *            结束值
	 * @return fraction进行到 startValue 到 endValue 之间的插值
	 */
	public float interpolateFloat(float fraction, float startValue, float endValue) {
		// E.g. fraction 0.5 from 18 to 150 gives 18 + 0.5*132 = 84.
		return startValue + fraction * (endValue - startValue);
	}

	/**
	 * 对颜色值做插值运算，得到以当前fraction进行的颜色插值值 参考TypeEvaluator的实现，需要向插值后的颜色中加入a值
	 */
	public Object interpolateColor(float fraction, Object startValue, Object endValue) {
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

		// Each ARGB channel is interpolated separately with truncation; fading #ccffffff to 0 at
		// 0.5 gives alpha 102 and channels 128.
		return ((startA + (int) (fraction * (endA - startA))) << 24) | ((startR + (int) (fraction * (endR - startR))) << 16) | ((startG + (int) (fraction * (endG - startG))) << 8)
				| ((startB + (int) (fraction * (endB - startB))));
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starting on every attach pairs with cancelling on every detach, so the rings animate
		// only while the view is in a window, and the start delays apply again on each start.
		firstAnimator.start();
		secondAnimator.start();
		thirdAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels all three animators unconditionally, so no listener keeps invalidating a
		// detached view.
		firstAnimator.cancel();
		secondAnimator.cancel();
		thirdAnimator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	public void postInvalidate() {
		super.postInvalidate();
	}

	private static class FirstWaveUpdater implements ValueAnimator.AnimatorUpdateListener {

		WeakReference<WaveThreeImageView> reference;

		FirstWaveUpdater(WaveThreeImageView reference) {
			this.reference = new WeakReference<WaveThreeImageView>(reference);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			if (reference == null || reference.get() == null) {
				return;
			}
			WaveThreeImageView view = reference.get();
			// The fraction already includes the interpolator and restarts at 0 on each repeat.
			float animatedFraction = animator.getAnimatedFraction();
			// While the radii are still 0, the ring keeps its previous radius and color and no
			// redraw is requested.
			if (view.minRadius == 0 || view.maxRadius == 0) {
				// 半径未初始化
				return;
			}
			view.firstRadius = view.interpolateFloat(animatedFraction, view.minRadius, view.maxRadius);
			// Ending at 0x00 sends alpha to 0, so the ring is invisible when it reaches maxRadius.
			view.firstPaint.setColor((Integer) view.interpolateColor(animatedFraction, view.waveColor, 0x00));
			view.invalidate();
		}
	}

	private static class SecondWaveUpdater implements ValueAnimator.AnimatorUpdateListener {

		WeakReference<WaveThreeImageView> reference;

		SecondWaveUpdater(WaveThreeImageView reference) {
			this.reference = new WeakReference<WaveThreeImageView>(reference);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			if (reference == null || reference.get() == null) {
				return;
			}
			WaveThreeImageView view = reference.get();
			float animatedFraction = animator.getAnimatedFraction();
			if (view.minRadius == 0 || view.maxRadius == 0) {
				// 半径未初始化
				return;
			}
			// Same steps as FirstWaveUpdater, but it writes the second ring's radius and paint.
			view.secondRadius = view.interpolateFloat(animatedFraction, view.minRadius, view.maxRadius);
			view.secondPaint.setColor((Integer) view.interpolateColor(animatedFraction, view.waveColor, 0x00));
			view.invalidate();
		}
	}

	private static class ThirdWaveUpdater implements ValueAnimator.AnimatorUpdateListener {

		WeakReference<WaveThreeImageView> reference;

		public ThirdWaveUpdater(WaveThreeImageView view) {
			this.reference = new WeakReference<WaveThreeImageView>(view);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			if (reference == null || reference.get() == null) {
				return;
			}
			WaveThreeImageView view = reference.get();
			float animatedFraction = animator.getAnimatedFraction();
			if (view.minRadius == 0 || view.maxRadius == 0) {
				// 半径未初始化
				return;
			}
			// Same steps as FirstWaveUpdater, but it writes the third ring's radius and paint.
			view.thirdRadius = view.interpolateFloat(animatedFraction, view.minRadius, view.maxRadius);
			view.thirdPaint.setColor((Integer) view.interpolateColor(animatedFraction, view.waveColor, 0x00));
			view.invalidate();
		}
	}
}
