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
  private int defaultHeight = 0;
  private Interpolator smoothToTopInterpolator = new DecelerateInterpolator(2.0F);
  private ZoomAnimator zoomAnimator = new ZoomAnimator();

  public PullZoomRecyclerView(Context context) {
    this(context, null);
  }

  public PullZoomRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // Returns true when the list cannot scroll further in the pull direction. In mode 0 that means
  // the first attached child is adapter position 0 and its top is not above the list's top. In
  // mode 1 it means the last attached child is the last adapter item and its bottom is within the
  // list. Any other mode returns false.
  @Override
  protected final boolean isAtScrollEdge() {
    // mode 0: pulling at the start of the list, mode 1: pulling at the end
    if (this.mode == 0) {
      if (this.contentView != null) {
        RecyclerView.LayoutManager localLayoutManager = getRecyclerView().getLayoutManager();
        RecyclerView.Adapter localAdapter = getRecyclerView().getAdapter();
        if (localAdapter == null || localAdapter.getItemCount() == 0) {
          return false;
        } else if (localLayoutManager == null || localLayoutManager.getItemCount() == 0) {
          return false;
        } else {
          if (localLayoutManager.getChildCount() > 0) {
            final View firstVisibleChild = localLayoutManager.getChildAt(0);
            if (firstVisibleChild != null) {
              RecyclerView.LayoutParams itemParams =
                  (RecyclerView.LayoutParams) localLayoutManager.getChildAt(0).getLayoutParams();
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
    } else if (this.mode == 1) {
      if (this.contentView != null) {
        RecyclerView view = getRecyclerView();
        RecyclerView.Adapter localAdapter = view.getAdapter();
        RecyclerView.LayoutManager localLayoutManager = view.getLayoutManager();
        // In mode 1 an empty adapter counts as being at the edge, while in mode 0 it does not.
        if (localAdapter == null || localAdapter.getItemCount() == 0) {
          return true;
        } else if (localLayoutManager == null || localLayoutManager.getItemCount() == 0) {
          return false;
        } else {
          int localLastPosition = localLayoutManager.getChildCount() - 1;

          if (localLastPosition < localLayoutManager.getChildCount()) {
            View localLastVisibleChild = localLayoutManager.getChildAt(localLastPosition);

            if (localLastVisibleChild != null) {
              RecyclerView.LayoutParams localLayoutParams =
                  (RecyclerView.LayoutParams) localLayoutManager.getChildAt(localLastPosition)
                      .getLayoutParams();
              if (localLayoutParams.getViewPosition() == localLayoutManager.getItemCount() - 1) {
                final View lastVisibleChild = view.getChildAt(localLastPosition);
                if (lastVisibleChild != null) {
                  // The resting height is also captured here, because applyPullOffset adds to it.
                  // It is kept once it is positive.
                  if (this.zoomView != null && defaultHeight <= 0) {
                    defaultHeight = this.zoomView.getMeasuredHeight();
                  }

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

  // Stops a running spring-back first so only the drag sets the height. The sign of the offset is
  // ignored: with a resting height of 200, an offset of -50 gives 250.
  @Override
  protected final void applyPullOffset(float paramFloat) {
    if (zoomAnimator != null && !zoomAnimator.isFinished()) {
      zoomAnimator.stop();
    }
    if (this.zoomView != null) {
      final ViewGroup.LayoutParams localLayoutParams = this.zoomView.getLayoutParams();
      localLayoutParams.height = ((int) (defaultHeight + Math.abs(paramFloat)));
      this.zoomView.setLayoutParams(localLayoutParams);
    }

    // While the end grows, the list is kept scrolled to its last item. This assumes an adapter is
    // set.
    if (this.mode == 1) {
      getRecyclerView().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }
  }

  @Override
  protected final void springBack() {
    zoomAnimator.start();
  }

  public RecyclerView getRecyclerView() {
    return (RecyclerView) this.contentView;
  }

  public void setAdapter(RecyclerView.Adapter paramAdapter) {
    // noinspection unchecked
    ((RecyclerView) this.contentView).setAdapter(paramAdapter);
  }

  public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
    ((RecyclerView) this.contentView).setLayoutManager(layoutManager);
  }

  public void setSmoothToTopInterpolator(Interpolator interpolator) {
    this.smoothToTopInterpolator = interpolator;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    // The resting height is taken from the first layout that measures the zoom view with a
    // positive height. Later layouts keep that value.
    if (this.zoomView != null && defaultHeight <= 0) {
      defaultHeight = this.zoomView.getMeasuredHeight();
    }
  }

  @Override
  protected final View createContentView(Context paramContext, AttributeSet paramAttributeSet) {
    RecyclerView localRecyclerView = new RecyclerView(paramContext, paramAttributeSet);
    localRecyclerView.setId(0x80000000);
    return localRecyclerView;
  }

  // Shrinks the zoom view from its current height back to the resting height over 300 ms. It
  // re-posts itself once per message-loop turn until it is finished.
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

      // Nothing happens unless the view is larger than its resting height. After stop() the loop
      // ends where it is, without resetting the height.
      if (!finished && scaleRatio > 1.0F) {
        float progress = (float) (System.currentTimeMillis() - startTime) / (float) duration;
        ViewGroup.LayoutParams localLayoutParams =
            PullZoomRecyclerView.this.zoomView.getLayoutParams();
        // Once the time is over, the height snaps exactly to the resting height, so float rounding
        // leaves no remainder.
        if (progress > 1.0F) {
          localLayoutParams.height = defaultHeight;
          PullZoomRecyclerView.this.zoomView.setLayoutParams(localLayoutParams);
          finished = true;
          return;
        }

        // With a ratio of 1.5, a resting height of 200 and an interpolated progress of 0.5, this
        // gives (1.5 - 0.25) * 200 = 250.
        localLayoutParams.height = ((int) ((scaleRatio - (scaleRatio - 1.0F)
            * smoothToTopInterpolator.getInterpolation(progress))
            * defaultHeight));

        PullZoomRecyclerView.this.zoomView.setLayoutParams(localLayoutParams);
        post(this);
      }
    }

    public final void start() {
      if (headerContainer == null) {
        return;
      }
      startTime = System.currentTimeMillis();
      duration = 300L;
      // The ratio is the current height over the resting height, for example 300 / 200 = 1.5.
      scaleRatio = (float) zoomView.getHeight() / (float) defaultHeight;
      finished = false;
      post(this);
    }
  }
}
