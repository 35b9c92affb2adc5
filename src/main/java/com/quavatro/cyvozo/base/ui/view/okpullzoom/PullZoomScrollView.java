/*
 * Implements pull-to-zoom for a ScrollView content view. Children added through addView go into
 * the inner ScrollView, and a pull counts only when that scroll view is at its very top. Each pull
 * sets the zoom view's height to the recorded rest height plus the pull distance. On release,
 * ZoomAnimator shrinks it back over 300 ms by reposting itself to the view's queue, and a new pull
 * stops a running spring-back first.
 */
package com.quavatro.cyvozo.base.ui.view.okpullzoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

public class PullZoomScrollView extends PullZoomBaseView {
  private static final String TAG = "PullZoomScrollView";
  private int defaultHeight = 0;
  private Interpolator smoothToTopInterpolator = new DecelerateInterpolator(2.0F);
  private ZoomAnimator zoomAnimator = new ZoomAnimator();

  public PullZoomScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void addView(View child) {
    // Children go into the inner ScrollView, not this view; while contentView is null, the child
    // is not added anywhere.
    if (this.contentView != null) {
      ((ScrollView) this.contentView).addView(child);
    }
  }

  @Override
  protected final boolean isAtScrollEdge() {
    // At the edge only when scrolled exactly to the top; no bottom-mode check exists here.
    return ((ScrollView) this.contentView).getScrollY() == 0;
  }

  @Override
  protected final void applyPullOffset(float offset) {
    // Halts the spring-back so it does not override the height the pull is setting.
    if (this.zoomAnimator != null && !this.zoomAnimator.isFinished()) {
      this.zoomAnimator.stop();
    }
    if (this.zoomView == null) {
      return;
    }
    ViewGroup.LayoutParams layoutParams = this.zoomView.getLayoutParams();
    // Example: rest height 200 and offset -50 give 250, since only the absolute pull distance is
    // added.
    layoutParams.height = ((int) (defaultHeight + Math.abs(offset)));
    this.zoomView.setLayoutParams(layoutParams);
  }

  @Override
  protected final void springBack() {
    zoomAnimator.start();
  }

  public ScrollView getScrollView() {
    return (ScrollView) this.contentView;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    // Records the first measured zoom height as the rest height; later layouts leave it unchanged.
    if (this.zoomView != null && defaultHeight <= 0) {
      defaultHeight = this.zoomView.getMeasuredHeight();
    }
  }

  @Override
  protected final View createContentView(Context context, AttributeSet attrs) {
    ScrollView scrollView = new ScrollView(context, attrs);
    scrollView.setId(0x80000001);
    return scrollView;
  }

  private final class ZoomAnimator implements Runnable {
    protected long duration;
    protected boolean finished = true;
    protected float scaleRatio;
    protected long startTime;

    ZoomAnimator() {
    }

    public final void stop() {
      finished = true;
    }

    public final boolean isFinished() {
      return finished;
    }

    @Override
    public final void run() {
      if (PullZoomScrollView.this.headerContainer == null) {
        return;
      }

      // Runs a step only while active and while the released height was above the rest height.
      if (!finished && scaleRatio > 1.0F) {
        float progress = (float) (System.currentTimeMillis() - startTime) / (float) duration;
        ViewGroup.LayoutParams layoutParams = PullZoomScrollView.this.zoomView.getLayoutParams();
        if (progress > 1.0F) {
          layoutParams.height = defaultHeight;
          PullZoomScrollView.this.zoomView.setLayoutParams(layoutParams);
          finished = true;
          return;
        }
        // The height scales from scaleRatio down to 1 times defaultHeight, e.g. with scaleRatio
        // 1.5 and defaultHeight 200, from 300 to 200, eased by the interpolator.
        layoutParams.height = ((int) ((scaleRatio - (scaleRatio - 1.0F)
            * smoothToTopInterpolator.getInterpolation(progress))
            * defaultHeight));
        PullZoomScrollView.this.zoomView.setLayoutParams(layoutParams);
        // Repost so the next step runs on the UI thread until the 300 ms have passed.
        PullZoomScrollView.this.post(this);
      }
    }

    public final void start() {
      if (headerContainer == null) {
        return;
      }
      startTime = System.currentTimeMillis();
      duration = 300L;
      // Released height over rest height; both values must already be laid out for this ratio to
      // make sense.
      scaleRatio = (float) zoomView.getHeight() / (float) defaultHeight;
      finished = false;
      PullZoomScrollView.this.post(this);
    }

  }

}
