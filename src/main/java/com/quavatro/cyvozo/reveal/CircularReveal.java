/*
 * Plays a circular reveal over an activity. The builder records the trigger view's center. go()
 * then places an image overlay in the content frame, grows a circle from 97dp outward from that
 * center, calls the end listener and removes the overlay a second later. Static configure() and
 * setDeployers() hold process-wide defaults that builders read. The default color is read when a
 * builder is created; the duration and the deployer are read when go() runs. Below Lollipop no
 * overlay is shown, and the listener is told at once.
 */
package com.quavatro.cyvozo.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.logger.AppLogger;

public class CircularReveal {
    private static Long defaultDelay;
    private static Long defaultDuration;
    private static Integer defaultColor;

    /**
     * Falls back to 618 ms until configure() sets a duration.
     */
    private static long getDefaultDuration() {
        if (defaultDuration != null) {
            return defaultDuration;
        } else {
            return 618;
        }
    }

    /**
     * The result feeds setImageResource, so it is a resource id; when unset it is
     * android.R.color.white.
     */
    private static int getDefaultColor() {
        if (defaultColor != null) {
            return defaultColor;
        } else {
            return android.R.color.white;
        }
    }

    private static AnimatorDeployer enterDeployer;
    private static AnimatorDeployer exitDeployer;
    private static AnimatorDeployer defaultDeployer;
    private static AnimatorDeployer fallbackDeployer;

    public static Builder newBuilder(Activity activity, View view) {
        return new Builder(activity, view);
    }

    public static void configure(long delay, long duration, int color) {
        CircularReveal.defaultDelay = delay;
        CircularReveal.defaultDuration = duration;
        CircularReveal.defaultColor = color;
    }

    public static void setDeployers(
            AnimatorDeployer enterDeployer,
            AnimatorDeployer exitDeployer,
            AnimatorDeployer defaultDeployer,
            AnimatorDeployer fallbackDeployer) {
        CircularReveal.enterDeployer = enterDeployer;
        CircularReveal.exitDeployer = exitDeployer;
        CircularReveal.defaultDeployer = defaultDeployer;
        CircularReveal.fallbackDeployer = fallbackDeployer;
    }

    public interface AnimatorDeployer {
        void deployAnimator(Animator animator);
    }

    public static class Builder {

        private float radius = 0;
        private Activity activity;
        private Point center;
        /**
         * Read once at construction, so a later configure() does not change this builder's image.
         */
        private int imageRes = getDefaultColor();
        private Drawable image;
        /**
         * Null means go() derives the duration from the reveal size.
         */
        private Long duration;
        private int enterAnim = android.R.anim.fade_in;
        private int exitAnim = android.R.anim.fade_out;
        private AnimatorDeployer deployer;
        private AnimationEndListener endListener;

        /**
         * The center is the view's middle in window coordinates. The view must already be laid
         * out; otherwise its width and height are zero and the center falls on its top-left
         * corner.
         */
        public Builder(Activity activity, View view) {
            this.activity = activity;

            int[] location = new int[2];
            view.getLocationInWindow(location);
            int centerX = location[0] + view.getWidth() / 2;
            int centerY = location[1] + view.getHeight() / 2;
            center = new Point(centerX, centerY);
        }

        public Builder setImageRes(int res) {
            this.imageRes = res;
            return this;
        }


        public Builder setImage(Drawable image) {
            this.image = image;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * The listener must be non-null, because both the early pre-Lollipop return and the
         * animation end call it directly.
         */
        public void go(AnimationEndListener listener) {
            this.endListener = listener;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                notifyAnimationEnd();
                return;
            }

            final ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (image != null) {
                imageView.setImageDrawable(image);
            } else {
                imageView.setImageResource(imageRes);
            }

            // The overlay is sized to the content frame's current size, so the frame must already
            // be measured.
            final FrameLayout contentView = (FrameLayout) activity.getWindow().getDecorView().
                    findViewById(android.R.id.content);

            int width = contentView.getWidth();
            int height = contentView.getHeight();

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            //添加
            contentView.addView(imageView, width, height);
            //移除
            if (contentView != null) {
                // After this removal the overlay is re-added at index childCount - 1, just below
                // the current top child. With one existing child that index is 0, so the overlay
                // is drawn beneath it; with no children it is -1, which appends.
                if (imageView.getParent() == contentView) {
                    try {
                        contentView.removeView(imageView);
                    } catch (Exception e) {
                        AppLogger.log(e.getMessage());
                    }
                }
            }
            //添加到最顶层视图之下
            contentView.addView(imageView, contentView.getChildCount() - 1, layoutParams);

            // startRadius is the distance from the center to the farthest corner plus one, and the
            // circle grows to this size. For a 1080x1920 frame centered at (540, 960) it is 1102.
            int maxX = Math.max(center.x, width - center.x);
            int maxY = Math.max(center.y, height - center.y);
            int startRadius = (int) Math.sqrt(maxX * maxX + maxY * maxY) + 1;

            // 设置起始半径大小
            radius = DensityUtil.dpToPx(activity, 97.0F);
            //创建执行动画
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(imageView, center.x, center.y, radius,
                    startRadius);
            // endRadius is the frame diagonal plus one, 2203 for the same frame; it is used only
            // to scale the duration.
            int endRadius = (int) Math.sqrt(width * width + height * height) + 1;

            // The duration scales with the square root of startRadius over endRadius, and * 1.
            // avoids integer division. For example, 618 * sqrt(1102 / 2203) gives 437 ms, and the
            // animator runs 90% of that, 393 ms. The result is stored in the field, so later go()
            // calls on this builder reuse it.
            if (duration == null) {
                duration = (long) (getDefaultDuration() * Math.sqrt(startRadius * 1. / endRadius));
            }
            // 这个动画执行时间要改成 90%
            circularReveal.setDuration((long) (duration * 0.9));
            //动画结束监听器
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The listener hears the end first; the overlay stays on screen for another
                    // 1000 ms and is left in place if the activity is finishing.
                    notifyAnimationEnd();

                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //使用后移除
                            if (activity.isFinishing()) {
                                return;
                            }
                            if (!activity.isFinishing()) {
                                // Removal goes through the overlay's current parent rather than
                                // assuming contentView.
                                if (imageView.getParent() != null) {
                                    try {
                                        ViewGroup view = (ViewGroup) imageView.getParent();
                                        view.removeView(imageView);
                                    } catch (Exception e) {
                                        AppLogger.log(e.getMessage());
                                    }
                                }
                            }

                        }
                    }, 1000);

                }
            });
            // No setter fills deployer, so the global defaultDeployer from setDeployers is used
            // and may adjust the animator before it starts; a null deployer skips that step.
            if (deployer == null) {
                deployer = defaultDeployer;
            }

            if (deployer != null) {
                deployer.deployAnimator(circularReveal);
            }

            //开始动画
            circularReveal.start();
        }

        private void notifyAnimationEnd() {
            endListener.onAnimationEnd();
        }
    }

    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}
