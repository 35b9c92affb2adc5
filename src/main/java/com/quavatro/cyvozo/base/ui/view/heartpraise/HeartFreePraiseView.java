/*
 * Draws a single heart burst: it inflates a layout containing the heart image and records the
 * widget and heart sizes. It also gives callers two helpers, one that adds a dot image and one
 * that flies a dot along a quadratic curve while fading and shrinking it. The controller creates
 * the view, measures it, adds dots and animates them; coordinates are in this view's own pixels
 * with the centre at half the widget size.
 */
package com.quavatro.cyvozo.base.ui.view.heartpraise;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.base.ui.R;

public class HeartFreePraiseView extends RelativeLayout {

    private static final String TAG = "HeartFreePraiseView";
    /**
     * Only the (context, width, height) constructor sets these; with the other constructors they
     * stay 0, which puts the curve's control point at (0, 0).
     */
    int widgetWidth;
    int widgetHeight;
    int heartWidth;
    int heartHeight;
    ImageView heartImage;

    public HeartFreePraiseView(Context context) {
        super(context);
        initView();
    }

    public HeartFreePraiseView(Context context, int width, int height) {
        super(context);
        this.widgetWidth = width;
        this.widgetHeight = height;
        initView();
    }

    public HeartFreePraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeartFreePraiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Refreshed on every measure pass; the controller reads these right after calling measure
        // to place the dot paths relative to the heart.
        heartWidth = heartImage.getMeasuredWidth();
        heartHeight = heartImage.getMeasuredHeight();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // heart is looked up from them.
        View view = inflater.inflate(R.layout.heart_free_praise_layout, this, true);

        heartImage = (ImageView) view.findViewById(R.id.img_heart);
    }

    @NonNull
    final ImageView addPointImage(int width, int height, int seceresId) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(seceresId);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
        imageView.setLayoutParams(imageParams);
        // Index 0 places the dot before the inflated heart in child order, so it is drawn beneath
        // it. It has no position rules, so it sits at the top-left until the path animator moves
        // it.
        addView(imageView, 0);
        return imageView;
    }

    final void animatePoint(final ImageView imageView, int p0x, int p0y, int pmax0x, int pmax0y) {
        int duration = 800;
        // The control point is the widget centre, so each dot bows toward the middle. With start
        // (120, 128), centre (150, 150) and end (150, 105), at t = 0.5 the point is 0.25·start +
        // 0.5·centre + 0.25·end = (142.5, 133.25), truncated to (142, 133).
        ValueAnimator pathAnimator = ValueAnimator.ofObject(new BezierPointEvaluator(makePoint(widgetWidth / 2, widgetHeight / 2)),
                                                         makePoint(p0x, p0y),
                                                         makePoint(pmax0x, pmax0y));
        pathAnimator.setDuration(duration);
        pathAnimator.setInterpolator(new DecelerateInterpolator());
        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                PointF pointF = (PointF) animation.getAnimatedValue();

                imageView.setX(pointF.x);
                imageView.setY(pointF.y);
            }
        });
        pathAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet animatorSet = null;

        ObjectAnimator alpha = ObjectAnimator.ofPropertyValuesHolder(imageView, PropertyValuesHolder.ofFloat(View.ALPHA,
                                                                                                             1.0f,
                                                                                                             0f));
        // 300 ms delay plus 500 ms run ends at 800 ms, the same moment the decelerating path ends,
        // so the dot vanishes exactly as it arrives.
        alpha.setStartDelay(300);
        alpha.setDuration(500);

        ObjectAnimator scaleX = ObjectAnimator.ofPropertyValuesHolder(imageView, PropertyValuesHolder.ofFloat(View.SCALE_X,
                                                                                                              1.0f,
                                                                                                              0f));
        ObjectAnimator scaleY = ObjectAnimator.ofPropertyValuesHolder(imageView, PropertyValuesHolder.ofFloat(View.SCALE_Y,
                                                                                                              1.0f,
                                                                                                              0f));
        scaleX.setStartDelay(300);
        scaleX.setDuration(500);

        scaleY.setStartDelay(300);
        scaleY.setDuration(500);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(pathAnimator, alpha, scaleX, scaleY);

        animatorSet.start();

    }

    private static PointF makePoint(float x, float y) {
        PointF p = new PointF();
        p.x = x;
        p.y = y;
        return p;
    }

    /**
     * The start and end come from the animator and the control point is fixed per dot, so one
     * evaluator instance serves exactly one path.
     */
    private final class BezierPointEvaluator implements TypeEvaluator {
        private PointF controlPointF;

        public BezierPointEvaluator(PointF controlPoint) {
            controlPointF = controlPoint;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            PointF startPoint = (PointF) startValue;
            PointF endPoint = (PointF) endValue;
            float t = fraction;
            float f = 1.0f - t;

            //貝塞爾曲線公式 B(t) = (1-t)^2*P0 + 2*(1-t)*t*P1 +t^2*P2 , t∈[0,1]
            float x = startPoint.x * (f * f) + 2 * t * f * controlPointF.x + t * t * endPoint.x;
            float y = (f * f) * startPoint.y + 2 * t * f * controlPointF.y + t * t * endPoint.y;

            // The coordinates are cast to int before being wrapped, so dot positions move in whole
            // pixels.
            return new PointF((int) x, (int) y);
        }
    }
}
