/*
 * Makes a NestedScrollView in a CoordinatorLayout act as a vertically draggable panel by shifting
 * its translationY between collapsedTranslationY and expandedTranslationY. Nested scroll events
 * are spent on moving the panel first. applyDrag clamps each step to that range, writes what it
 * used into consumed and passes a 0–1 progress to offsetListener. When scrolling stops, flags set
 * during the gesture decide whether to animate the panel to one end, and a new touch-down clears
 * those flags and cancels that animation.
 */
package com.quavatro.cyvozo.business.groupchat.detail.behavior

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils

class GroupChatNestBehavior : CoordinatorLayout.Behavior<View> {
  /**
   * Set once applyDrag has moved the panel in the current gesture and cleared on touch-down. A
   * stop without it never settles.
   */
  private var dragging = false
  /**
   * Set when a fling starts, so shouldSettle waits for the non-touch stop that ends the fling.
   */
  private var flinging = false
  private var lastDeltaY = 0
  /**
   * Upper bound of the panel's translationY, reached by downward drags. collapsedTranslationY is
   * the lower bound, reached by upward drags.
   */
  private var expandedTranslationY = 0f
  private var collapsedTranslationY = 0
  private var offsetListener: ((View, Float) -> Unit)? = null
  /**
   * Kept so that a new touch-down can cancel a settle that is still running.
   */
  private var settleAnimator: ValueAnimator? = null

  constructor() : super()
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  /**
   * Every override casts child to NestedScrollView, so attaching this behavior to any other view
   * type throws ClassCastException.
   */
  override fun onInterceptTouchEvent(
    parent: CoordinatorLayout,
    child: View,
    ev: MotionEvent
  ) =
    interceptTouch(parent, child as NestedScrollView, ev)

  override fun onNestedPreFling(
    coordinatorLayout: CoordinatorLayout,
    child: View,
    target: View,
    velocityX: Float,
    velocityY: Float
  ) =
    handlePreFling(
      coordinatorLayout, child as NestedScrollView,
      target, velocityX, velocityY
    )

  override fun onNestedPreScroll(
    coordinatorLayout: CoordinatorLayout,
    child: View,
    target: View,
    dx: Int,
    dy: Int,
    consumed: IntArray,
    type: Int
  ) {
    handlePreScroll(
      coordinatorLayout,
      child as NestedScrollView, target, dx, dy, consumed, type
    )
  }

  override fun onNestedScroll(
    coordinatorLayout: CoordinatorLayout,
    child: View,
    target: View,
    dxConsumed: Int,
    dyConsumed: Int,
    dxUnconsumed: Int,
    dyUnconsumed: Int,
    type: Int,
    consumed: IntArray
  ) {
    handleScroll(
      coordinatorLayout, child as NestedScrollView, target, dxConsumed,
      dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed
    )
  }

  override fun onStartNestedScroll(
    coordinatorLayout: CoordinatorLayout,
    child: View,
    directTargetChild: View,
    target: View,
    axes: Int,
    type: Int
  ) =
    shouldAcceptScroll(
      coordinatorLayout, child as NestedScrollView,
      directTargetChild, target, axes, type
    )

  override fun onStopNestedScroll(
    coordinatorLayout: CoordinatorLayout,
    child: View,
    target: View,
    type: Int
  ) {
    handleStopScroll(coordinatorLayout, child as NestedScrollView, target, type)
  }

  fun interceptTouch(
    parent: CoordinatorLayout,
    child: NestedScrollView,
    ev: MotionEvent
  ): Boolean {
    when (ev.action) {
      // A fresh touch starts a new gesture, and the panel stays wherever the cancelled settle left
      // it.
      MotionEvent.ACTION_DOWN -> {
        dragging = false
        flinging = false
        settleAnimator?.cancel()
      }
    }
    return super.onInterceptTouchEvent(parent, child, ev)
  }


  fun handlePreScroll(
    coordinatorLayout: CoordinatorLayout,
    child: NestedScrollView,
    target: View,
    dx: Int,
    dy: Int,
    consumed: IntArray,
    type: Int
  ) {

    val top = child.translationY - collapsedTranslationY
    // Upward scroll goes to the panel while it sits below collapsedTranslationY. Downward scroll
    // goes to it only while it is above expandedTranslationY and the content cannot scroll further
    // up.
    if (dy > 0 && top > 0f) {// 上滑

      applyDrag(child, dy, consumed)
    } else if (dy < 0 && expandedTranslationY - child.translationY > 0f
      && !child.canScrollVertically(dy)
    ) {// 下滑
      applyDrag(child, dy, consumed)
    }
  }

  fun handleScroll(
    coordinatorLayout: CoordinatorLayout,
    child: NestedScrollView,
    target: View,
    dxConsumed: Int,
    dyConsumed: Int,
    dxUnconsumed: Int,
    dyUnconsumed: Int,
    type: Int,
    consumed: IntArray
  ) {

    // Any scroll the content could not use itself is also spent on moving the panel.
    applyDrag(child, dyUnconsumed, consumed)
  }

  /**
   * Moves the panel by no more than the distance left to the target end. For example, with
   * collapsedTranslationY 100 and translationY 300, dy 50 gives translationY 250 and consumed 50,
   * while dy 250 is clamped to translationY 100 and consumed 200.
   */
  private fun applyDrag(child: NestedScrollView, dy: Int, consumed: IntArray) {
    val top = child.translationY - collapsedTranslationY
    if (top > 0 && dy > 0) {
      lastDeltaY = dy
      if (top > dy) {
        child.translationY = child.translationY + (-dy)
        consumed[1] = dy
        dragging = true
      } else {
        child.translationY = child.translationY + (-top)
        consumed[1] = top.toInt()
        dragging = true
      }
    } else if (dy < 0) {
      // Distance still free below the panel. With 30 left, dy -80 moves the panel down only 30.
      val bottom = expandedTranslationY - child.translationY
      if (bottom > 0) {
        lastDeltaY = dy
        if (bottom > Math.abs(dy)) {
          child.translationY = child.translationY + (-dy)
          consumed[1] = dy
          dragging = true
        } else {
          child.translationY = child.translationY + bottom
          consumed[1] = bottom.toInt()
          dragging = true
        }
      }
    }
    // 拖动过程中发生偏移
    val percent = (expandedTranslationY - child.translationY) / 
            (expandedTranslationY - collapsedTranslationY)
    // Progress is 0 at expandedTranslationY and 1 at collapsedTranslationY: expanded 400,
    // collapsed 100 and translationY 250 give 0.5. It is reported after every call, even when
    // nothing moved.
    offsetListener?.invoke(child, percent)
  }

  fun handlePreFling(
    coordinatorLayout: CoordinatorLayout,
    child: NestedScrollView,
    target: View,
    velocityX: Float,
    velocityY: Float
  ): Boolean {
    flinging = true
    return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
  }

  fun handleStopScroll(
    coordinatorLayout: CoordinatorLayout, child: NestedScrollView,
    target: View, type: Int
  ) {
    // Snaps to collapsedTranslationY when the panel is less than 100 dp past it, otherwise to
    // expandedTranslationY, animating over 100 ms.
    if (shouldSettle(type)) {
      settleAnimator =
        if (child.translationY - collapsedTranslationY < ScreenUtils.dpToPx(
            100
          )
        )
          ObjectAnimator.ofFloat(
            child, "translationY", child.translationY,
            collapsedTranslationY.toFloat()
          )
        else
          ObjectAnimator.ofFloat(
            child, "translationY", child.translationY,
            expandedTranslationY
          )
      settleAnimator?.setDuration(100)?.start()
    }
    super.onStopNestedScroll(coordinatorLayout, child, target, type)
  }

  /**
   * A drag settles on the touch stop when no fling has begun, or on the non-touch stop that ends a
   * fling. This way the panel settles only once any fling is over.
   */
  private fun shouldSettle(type: Int): Boolean {
    return flinging && type == ViewCompat.TYPE_NON_TOUCH && dragging
        || !flinging && type == ViewCompat.TYPE_TOUCH && dragging
  }

  fun shouldAcceptScroll(
    coordinatorLayout: CoordinatorLayout, child: NestedScrollView,
    directTargetChild: View, target: View, axes: Int, type: Int
  ) = (axes and View.SCROLL_AXIS_VERTICAL) != 0
}
