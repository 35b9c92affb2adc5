/*
 * Turns gestures on a full-size touch layer into either a forwarded click or a heart burst. The
 * inner container owns a PraiseTouchListener, and its callback sends events through one switch. On
 * a double click, and only when a double-click listener is set, it centres a new
 * HeartFreePraiseView, pops its heart and flies eight dots outward for 800 ms. It then shrinks the
 * whole widget over 300 ms and removes it. The shared canPraise flag is closed when a burst starts
 * and reopened when its shrink ends, so bursts do not overlap.
 */
package com.quavatro.cyvozo.base.ui.view.heartpraise;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.base.ui.gesture.PraiseTouchListener;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;

public class HeartFreePraiseController extends RelativeLayout {
    private static final String TAG = "HeartFreePraiseController";
    /**
     * Holds the most recently created burst; every accepted double click replaces it with a new
     * instance.
     */
    HeartFreePraiseView praiseView;
    RelativeLayout container;
    /**
     * Closed for the whole sequence, about 800 ms pop plus 300 ms shrink, so double clicks during
     * a running burst return early without building another widget.
     */
    boolean canPraise = true;
    private PraiseTouchListener touchListener;
    private OnDoubleClickPraiseListener doubleClickPraiseListener;
    private View.OnClickListener clickListener;

    public HeartFreePraiseController(Context context) {
        super(context);
        init();
    }

    public HeartFreePraiseController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeartFreePraiseController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnDoubleClickPraise(OnDoubleClickPraiseListener listener) {
        this.doubleClickPraiseListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Does not call super, so the listener is never handed to the base View; it is only
        // invoked from the single-click branch of the gesture callback below.
        this.clickListener = l;
    }

    private void init() {
        // Bursts are added to this MATCH_PARENT child rather than to the controller itself, and it
        // carries the touch listener, so touches anywhere over the controller's area reach the
        // gesture detection.
        container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                                      LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);
        addView(container);

        touchListener = new PraiseTouchListener();

        container.setOnTouchListener(touchListener);

        // All gesture outcomes arrive here as an int event type; any type not matched by the
        // switch is ignored.
        touchListener.praiseEventCallback = new PraiseTouchListener.PraiseEventCallback() {
            @Override
            public final void onEvent(int eventType) {
                switch (eventType) {
                    // double click
                    case 12:
                        String dbc = TAG;
                        if (!canPraise) {
                            return;
                        }

                        // Without a double-click listener nothing is built, so a double click then
                        // has no visible effect.
                        if (null != doubleClickPraiseListener) {
                            OnDoubleClickPraiseListener listener = doubleClickPraiseListener;

                            // Uses the same value for the view's own width and height fields and
                            // for its layout params, so the centre it computes internally matches
                            // where CENTER_IN_PARENT places it.
                            int size = DensityUtil.dip2px(getContext(), 100.0f);
                            praiseView = new HeartFreePraiseView(getContext(), size, size);
                            RelativeLayout.LayoutParams praiseParams = new RelativeLayout.LayoutParams(size, size);
                            praiseParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            praiseView.setLayoutParams(praiseParams);
                            // Measuring before the sizes are read runs
                            // HeartFreePraiseView.onMeasure, which fills heartWidth and
                            // heartHeight for the offset maths below.
                            praiseView.measure(-1, -1);
                            container.addView(praiseView);

                            HeartFreePraiseView knockView = praiseView;
                            new StringBuilder("startKnockPraiseAnim: mWidgetWidth---").append(knockView.widgetWidth)
                                    .append("---mHeartWidth--").append(knockView.heartWidth);

                            // The pop and the dots run only if the inflated layout supplied the
                            // heart image; the shrink below runs either way.
                            if (knockView.heartImage != null) {
                                // Seven evenly spaced keyframes over 800 ms, about 133 ms each:
                                // the heart dips to 0.6, returns to 1, overshoots to 1.5, then
                                // settles through 1.1 back to 1.
                                PropertyValuesHolder sp1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.60f, 1.00f,
                                                                                        1.50f, 1f, 1.10f, 1f);
                                PropertyValuesHolder sp2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.60f, 1.00f,
                                                                                        1.5f, 1f, 1.10f, 1f);
                                ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(knockView.heartImage, sp1,
                                                                                          sp2);
                                oa.setDuration(800);
                                oa.start();

                                int widgetWidth = knockView.widgetWidth;
                                int widgetHeight = knockView.widgetHeight;
                                int heartWidth = knockView.heartWidth;
                                int heartHeight = knockView.heartHeight;
                                Context knockContext = knockView.getContext();

                                //top
                                ImageView ivTop = knockView.addPointImage(DensityUtil.dip2px(knockContext, 7),
                                                                          DensityUtil.dip2px(knockContext, 7),
                                                                          R.drawable.parise_t_point);
                                // Each dot gets a start and an end point in the widget's own
                                // pixels. For a 300 px widget and a 90 px heart, the top dot
                                // starts at (150 - 30, 150 - 22) = (120, 128), with 90 / 4
                                // truncated, and ends at (150, 150 - 45) = (150, 105).
                                int topMax0X = widgetWidth / 2 - heartWidth / 3;
                                int topMax0Y = widgetHeight / 2 - heartHeight / 4;
                                int topMinX = widgetWidth / 2;
                                int topMinY = widgetHeight / 2 - heartHeight / 2;
                                knockView.animatePoint(ivTop, topMax0X, topMax0Y, topMinX, topMinY);

                                //left
                                ImageView ivLeft = knockView.addPointImage(DensityUtil.dip2px(knockContext, 7),
                                                                           DensityUtil.dip2px(knockContext, 7),
                                                                           R.drawable.parise_l_point);
                                // The start matches the top dot's, so the two leave from one spot
                                // and differ only in their ends; the left dot ends half a heart
                                // width left of centre.
                                int leftMax0X = widgetWidth / 2 - heartWidth / 3;
                                int leftMax0Y = widgetHeight / 2 - heartHeight / 4;
                                int leftMaxX = widgetWidth / 2 - heartWidth / 2;
                                int leftMaxY = widgetHeight / 2;

                                //bottom
                                ImageView ivBottom = knockView.addPointImage(DensityUtil.dip2px(knockContext, 7),
                                                                             DensityUtil.dip2px(knockContext, 7),
                                                                             R.drawable.parise_b_point);
                                // Starts below and right of centre and ends half a heart height
                                // below it, mirroring the top dot vertically.
                                int bottomMax0X = widgetWidth / 2 + heartWidth / 3;
                                int bottomMax0Y = widgetHeight / 2 + heartHeight / 4;
                                int bottomMaxX = widgetWidth / 2;
                                int bottomMaxY = widgetHeight / 2 + heartHeight / 2;

                                //right
                                ImageView ivRight = knockView.addPointImage(DensityUtil.dip2px(knockContext, 7),
                                                                            DensityUtil.dip2px(knockContext, 7),
                                                                            R.drawable.parise_r_point);
                                int rightMax0X = widgetWidth / 2 + heartWidth / 3;
                                int rightMax0Y = widgetHeight / 2 - heartHeight / 4;
                                int rightMaxX = widgetWidth / 2 + heartWidth / 2;
                                int rightMaxY = widgetHeight / 2;

                                //top_left
                                ImageView ivTopLeft = knockView.addPointImage(DensityUtil.dip2px(knockContext, 4),
                                                                              DensityUtil.dip2px(knockContext, 4),
                                                                              R.drawable.parise_lt_point);
                                // The diagonal dots are smaller and end only a quarter width and a
                                // third height from centre, so they finish inside the cardinal
                                // dots.
                                int topLeftMax0X = widgetWidth / 2 - heartWidth / 3;
                                int topLeftMax0Y = widgetHeight / 2 - heartHeight / 4;
                                int topLeftMaxX = widgetWidth / 2 - heartWidth / 4;
                                int topLeftMaxY = widgetHeight / 2 - heartHeight / 3;

                                //bottom_left
                                ImageView ivBottomLeft = knockView.addPointImage(DensityUtil.dip2px(knockContext, 4),
                                                                                 DensityUtil.dip2px(knockContext, 4),
                                                                                 R.drawable.parise_lb_point);
                                int bottomLeftMax0X = widgetWidth / 2 - heartWidth / 3;
                                int bottomLeftMax0Y = widgetHeight / 2 + heartHeight / 4;
                                int bottomLeftMaxX = widgetWidth / 2 - heartWidth / 4;
                                int bottomLeftMaxY = widgetHeight / 2 + heartHeight / 3;

                                //bottom_right
                                ImageView ivBottomRight = knockView.addPointImage(DensityUtil.dip2px(knockContext, 4),
                                                                                  DensityUtil.dip2px(knockContext, 4),
                                                                                  R.drawable.parise_rb_point);
                                int bottomRightMax0X = widgetWidth / 2 + heartWidth / 3;
                                int bottomRightMax0Y = widgetHeight / 2 + heartHeight / 4;
                                int bottomRightMaxX = widgetWidth / 2 + heartWidth / 4;
                                int bottomRightMaxY = widgetHeight / 2 + heartHeight / 3;

                                //top_right
                                ImageView ivTopRight = knockView.addPointImage(DensityUtil.dip2px(knockContext, 4),
                                                                               DensityUtil.dip2px(knockContext, 4),
                                                                               R.drawable.parise_rt_point);
                                int topRightMax0X = widgetWidth / 2 + heartWidth / 3;
                                int topRightMax0Y = widgetHeight / 2 - heartHeight / 4;
                                int topRightMaxX = widgetWidth / 2 + heartWidth / 4;
                                int topRightMaxY = widgetHeight / 2 - heartHeight / 3;

                                // Each call runs its own 800 ms path, fade and shrink, so all dots
                                // finish together with the heart pop.
                                knockView.animatePoint(ivTop, topMax0X, topMax0Y, topMinX, topMinY);
                                knockView.animatePoint(ivLeft, leftMax0X, leftMax0Y, leftMaxX, leftMaxY);
                                knockView.animatePoint(ivBottom, bottomMax0X, bottomMax0Y, bottomMaxX, bottomMaxY);
                                knockView.animatePoint(ivRight, rightMax0X, rightMax0Y, rightMaxX, rightMaxY);
                                knockView.animatePoint(ivTopLeft, topLeftMax0X, topLeftMax0Y, topLeftMaxX,
                                                       topLeftMaxY);
                                knockView.animatePoint(ivBottomLeft, bottomLeftMax0X, bottomLeftMax0Y, bottomLeftMaxX,
                                                       bottomLeftMaxY);
                                knockView.animatePoint(ivBottomRight, bottomRightMax0X, bottomRightMax0Y,
                                                       bottomRightMaxX, bottomRightMaxY);
                                knockView.animatePoint(ivTopRight, topRightMax0X, topRightMax0Y, topRightMaxX,
                                                       topRightMaxY);
                            }

                            // Captured locally because praiseView is replaced on the next burst;
                            // the end listener must remove this burst's view, not whichever one
                            // the field holds by then.
                            final HeartFreePraiseView widget = praiseView;
                            ObjectAnimator endAnim = ObjectAnimator.ofPropertyValuesHolder(widget,
                                                                                           PropertyValuesHolder.ofFloat(
                                                                                                   "scaleX",
                                                                                                   1.0f,
                                                                                                   0f),
                                                                                           PropertyValuesHolder.ofFloat(
                                                                                                   "scaleY",
                                                                                                   1.0f,
                                                                                                   0f));
                            // The delay equals the pop duration, so the widget starts shrinking to
                            // zero only after the heart and dots have settled, ending 1100 ms
                            // after the double click.
                            endAnim.setStartDelay(800);
                            endAnim.setDuration(300);
                            endAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    canPraise = false;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The burst view was added to the container above, so this
                                    // normally holds; reopening canPraise here is what allows the
                                    // next burst.
                                    int childCount = container.getChildCount();
                                    if (childCount > 0) {
                                        canPraise = true;

                                        // The removal is posted to the current thread's looper, so
                                        // the view is detached after this end callback has
                                        // returned rather than from inside the animator's own
                                        // notification.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                widget.clearAnimation();
                                                container.removeView(widget);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });

                            endAnim.start();

                            // Closes the gate at once, since the shrink listener's
                            // onAnimationStart only fires after the 800 ms start delay.
                            canPraise = false;
                        }
                        break;
                    // single click
                    case 0:
                        if (clickListener != null) {
                            // The controller itself is passed as the clicked view, so callers see
                            // the same source as a normal View click.
                            clickListener.onClick(HeartFreePraiseController.this);
                        }
                        break;
                }
            }
        };

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public interface OnDoubleClickPraiseListener {
    }
}
