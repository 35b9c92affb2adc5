/*
 * Implements pull-to-zoom for a RecyclerView content view by overriding the PullZoomBaseView hooks
 * isAtScrollEdge, applyPullOffset and springBack. The zoom view's rest height is recorded in
 * defaultHeight once it has been measured. Each pull sets the zoom view's height to that rest
 * height plus the pull distance. springBack hands control to ZoomAnimator, which shrinks the
 * height back over 300 ms by reposting itself to the view's queue. A new pull stops a running
 * spring-back first, so the two never set the height at the same time.
 */
package com.quavatro.cyvozo.base.ui.view.okpullzoom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

@SuppressWarnings({"unused"})
public class PullZoomRecyclerView extends PullZoomBaseView {
  // Rest height of the zoom view in pixels; it is 0 until a measured height is recorded and is
  // only re-read while still 0 or less, so pulls that resize the zoom view never overwrite it.
  private int defaultHeight = 0;
  private Interpolator smoothToTopInterpolator = new DecelerateInterpolator(2.0F);
  private ZoomAnimator zoomAnimator = new ZoomAnimator();

  public PullZoomRecyclerView(Context context) {
    this(context, null);
  }

  public PullZoomRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected final boolean isAtScrollEdge() {
    // mode 0: pulling at the start of the list, mode 1: pulling at the end
    if (this.mode == MODE_TOP) {
      if (this.contentView != null) {
        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
        RecyclerView.Adapter adapter = getRecyclerView().getAdapter();
        // An empty adapter or layout manager counts as not at the top, so an empty list never
        // starts a top pull.
        if (adapter == null || adapter.getItemCount() == 0) {
          return false;
        } else if (layoutManager == null || layoutManager.getItemCount() == 0) {
          return false;
        } else {
          if (layoutManager.getChildCount() > 0) {
            final View firstVisibleChild = layoutManager.getChildAt(0);
            if (firstVisibleChild != null) {
              RecyclerView.LayoutParams itemParams =
                  (RecyclerView.LayoutParams) layoutManager.getChildAt(0).getLayoutParams();
              // Only when the first attached child is adapter item 0 can the list be at its start;
              // otherwise earlier items are scrolled off.
              if (itemParams.getViewPosition() == 0) {
                final View firstChild = getRecyclerView().getChildAt(0);
                if (firstChild != null) {
                  // 第一个可见的view的top不小于父view的top，说明划到顶部了
                  return firstChild.getTop() >= getRecyclerView().getTop();
                }
              }
            }
          }
        }
      }
    } else if (this.mode == MODE_BOTTOM) {
      if (this.contentView != null) {
        RecyclerView view = getRecyclerView();
        RecyclerView.Adapter adapter = view.getAdapter();
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        // In bottom mode an empty adapter counts as being at the edge, while an empty layout
        // manager does not.
        if (adapter == null || adapter.getItemCount() == 0) {
          return true;
        } else if (layoutManager == null || layoutManager.getItemCount() == 0) {
          return false;
        } else {
          // This is the index of the last attached child, not of the last adapter item; the
          // adapter-position check below decides whether it is the final item.
          int lastPosition = layoutManager.getChildCount() - 1;

          if (lastPosition < layoutManager.getChildCount()) {
            View lastChild = layoutManager.getChildAt(lastPosition);

            if (lastChild != null) {
              RecyclerView.LayoutParams layoutParams =
                  (RecyclerView.LayoutParams) layoutManager.getChildAt(lastPosition)
                      .getLayoutParams();
              if (layoutParams.getViewPosition() == layoutManager.getItemCount() - 1) {
                final View lastVisibleChild = view.getChildAt(lastPosition);
                if (lastVisibleChild != null) {
                  // Records the rest height here as well, under the same only-while-unset rule as
                  // onLayout.
                  if (this.zoomView != null && defaultHeight <= 0) {
                    defaultHeight = this.zoomView.getMeasuredHeight();
                  }

                  // True when the last item's bottom does not extend past the RecyclerView's
                  // bottom.
                  return lastVisibleChild.getBottom() <= view.getBottom();
                }
              }
            }
          }
        }
      }
    }

    return false;
  }

  @Override
  protected final void applyPullOffset(float offset) {
    // Stops a running spring-back so it does not keep resizing the view against the user's pull.
    if (zoomAnimator != null && !zoomAnimator.isFinished()) {
      zoomAnimator.stop();
    }
    if (this.zoomView != null) {
      final ViewGroup.LayoutParams layoutParams = this.zoomView.getLayoutParams();
      // Example: defaultHeight 200 and offset -80 give a height of 280; the sign of the offset is
      // dropped, so a pull in either direction enlarges the view.
      layoutParams.height = ((int) (defaultHeight + Math.abs(offset)));
      this.zoomView.setLayoutParams(layoutParams);
    }

    if (this.mode == MODE_BOTTOM) {
      // In bottom mode the list is scrolled to its last item after each resize, which keeps the
      // list pinned at its end while the view grows.
      getRecyclerView().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }
  }

  @Override
  protected final void springBack() {
    zoomAnimator.start();
  }

  // Casts contentView, which createContentView builds as a RecyclerView.
  public RecyclerView getRecyclerView() {
    return (RecyclerView) this.contentView;
  }

  public void setAdapter(RecyclerView.Adapter adapter) {
    // noinspection unchecked
    ((RecyclerView) this.contentView).setAdapter(adapter);
  }

  public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
    ((RecyclerView) this.contentView).setLayoutManager(layoutManager);
  }

  // Read only by ZoomAnimator, so it shapes the spring-back curve and nothing else.
  public void setSmoothToTopInterpolator(Interpolator interpolator) {
    this.smoothToTopInterpolator = interpolator;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    // Captures the first measured height as the rest height; after that, pulls change the view's
    // height without moving this value.
    if (this.zoomView != null && defaultHeight <= 0) {
      defaultHeight = this.zoomView.getMeasuredHeight();
    }
  }

  @Override
  protected final View createContentView(Context context, AttributeSet attrs) {
    RecyclerView recyclerView = new RecyclerView(context, attrs);
    recyclerView.setId(0x80000000);
    return recyclerView;
  }

  // Animates the zoom view from its released height back to defaultHeight in steps, one step per
  // posted run. start sets the timing and the scale, and stop or reaching the end sets finished.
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
      if (PullZoomRecyclerView.this.headerContainer == null) {
        return;
      }

      if (!finished && scaleRatio > 1.0F) {
        // Fraction of the 300 ms duration that has elapsed; it passes 1 once the time is up.
        float progress = (float) (System.currentTimeMillis() - startTime) / (float) duration;
        ViewGroup.LayoutParams layoutParams =
            PullZoomRecyclerView.this.zoomView.getLayoutParams();
        // Once time is up, the height snaps exactly to the rest height and the animation ends
        // without reposting.
        if (progress > 1.0F) {
          layoutParams.height = defaultHeight;
          PullZoomRecyclerView.this.zoomView.setLayoutParams(layoutParams);
          finished = true;
          return;
        }

        // The height scales from scaleRatio down to 1 times defaultHeight. With defaultHeight 200
        // and scaleRatio 1.5 at progress 0.5, DecelerateInterpolator(2) gives 1-(0.5)^4 = 0.9375.
        // The height is then (1.5 - 0.5*0.9375)*200 = 206.
        layoutParams.height = ((int) ((scaleRatio - (scaleRatio - 1.0F)
            * smoothToTopInterpolator.getInterpolation(progress))
            * defaultHeight));

        PullZoomRecyclerView.this.zoomView.setLayoutParams(layoutParams);
        // Reposting to the view's queue runs the next step on the UI thread until finished or
        // progress passes 1.
        post(this);
      }
    }

    public final void start() {
      if (headerContainer == null) {
        return;
      }
      startTime = System.currentTimeMillis();
      duration = 300L;
      // Ratio of the released height to the rest height, e.g. 300/200 = 1.5; when the view is
      // already at rest the ratio is 1, and run then changes nothing.
      scaleRatio = (float) zoomView.getHeight() / (float) defaultHeight;
      finished = false;
      post(this);
    }
  }
}
