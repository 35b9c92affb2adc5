// Stand-in for SVGAPlayer's SVGAImageView (com.opensource.svgaplayer, not served by any registry):
// an ImageView that plays the SVGADrawable it holds. Playback runs a frame clock at the movie's
// fps for `loops` loops (0 or less: until stopped), moves the drawable's current frame and reports
// onStep / onRepeat / onFinished to its callback. isAnimating tells whether the clock runs.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    /** True while the frame clock runs. Callers read it; only this view writes it. */
    public boolean isAnimating = false;

    private int loops = 0;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLoops() {
        return loops;
    }

    /** Number of loops to play; 0 or less repeats until stopped. */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    /** Whether the drawable is cleared when playback stops or finishes (default true). */
    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public SVGAVideoEntity getVideoItem() {
        SVGADrawable drawable = getSVGADrawable();
        return drawable != null ? drawable.getVideoItem() : null;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setVideoItem(videoItem, null);
    }

    public void setVideoItem(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        setImageDrawable(videoItem != null ? new SVGADrawable(videoItem, dynamicItem) : null);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != getDrawable()) {
            stopClock();
        }
        super.setImageDrawable(drawable);
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    /** Plays the held movie from its first frame. Does nothing without an SVGADrawable. */
    public void startAnimation() {
        play(0);
    }

    /** Stops playback; the drawable is cleared when clearsAfterStop is set. */
    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        stopClock();
        SVGADrawable drawable = getSVGADrawable();
        if (clear && drawable != null) {
            drawable.setCleared(true);
        }
    }

    /** Stops playback and clears the drawable. */
    public void clear() {
        stopAnimation(true);
    }

    /** Shows frame (clamped to the movie), then plays on from it when andPlay. */
    public void stepToFrame(int frame, boolean andPlay) {
        SVGADrawable drawable = getSVGADrawable();
        if (drawable == null) {
            return;
        }
        stopClock();
        drawable.setCleared(false);
        drawable.setCurrentFrame(frame);
        if (andPlay) {
            play(drawable.getCurrentFrame());
        }
    }

    /** Shows the frame at percentage (0 to 1) of the movie, then plays on when andPlay. */
    public void stepToPercentage(double percentage, boolean andPlay) {
        SVGADrawable drawable = getSVGADrawable();
        if (drawable == null) {
            return;
        }
        int frames = drawable.getFrameCount();
        int frame = (int) (frames * Math.max(0d, Math.min(1d, percentage)));
        stepToFrame(Math.min(frame, frames - 1), andPlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopClock();
        super.onDetachedFromWindow();
    }

    private SVGADrawable getSVGADrawable() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? (SVGADrawable) drawable : null;
    }

    private void play(int startFrame) {
        final SVGADrawable drawable = getSVGADrawable();
        if (drawable == null) {
            return;
        }
        stopClock();
        final int frames = drawable.getFrameCount();
        final int fromFrame = Math.max(0, Math.min(startFrame, frames - 1));
        drawable.setCleared(false);
        drawable.setCurrentFrame(fromFrame);

        final ValueAnimator clock = ValueAnimator.ofInt(fromFrame, frames - 1);
        clock.setInterpolator(new LinearInterpolator());
        clock.setDuration(Math.max(1L, (frames - fromFrame) * 1000L / drawable.getFPS()));
        clock.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        clock.setRepeatMode(ValueAnimator.RESTART);
        clock.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frame = (Integer) animation.getAnimatedValue();
                drawable.setCurrentFrame(frame);
                SVGACallback cb = callback;
                if (cb != null) {
                    cb.onStep(frame, (frame + 1) / (double) frames);
                }
            }
        });
        clock.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                SVGACallback cb = callback;
                if (cb != null) {
                    cb.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || animator != clock) {
                    return;
                }
                animator = null;
                isAnimating = false;
                if (clearsAfterStop) {
                    drawable.setCleared(true);
                }
                SVGACallback cb = callback;
                if (cb != null) {
                    cb.onFinished();
                }
            }
        });
        animator = clock;
        isAnimating = true;
        clock.start();
    }

    /** Stops the frame clock without any callback. */
    private void stopClock() {
        ValueAnimator clock = animator;
        animator = null;
        isAnimating = false;
        if (clock != null) {
            clock.cancel();
            clock.removeAllUpdateListeners();
            clock.removeAllListeners();
        }
    }
}
