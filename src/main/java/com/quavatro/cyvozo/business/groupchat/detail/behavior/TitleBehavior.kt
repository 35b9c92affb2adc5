/*
 * Makes a title view follow a sibling NestedScrollView. Each time that view's position changes, it
 * turns the scroll view's translationY into a 0–1 progress and uses that progress to blend white
 * toward black.
 */
package com.quavatro.cyvozo.business.groupchat.detail.behavior

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView

class TitleBehavior : CoordinatorLayout.Behavior<View> {

  private var expandedTranslationY = 0f
  private var collapsedTranslationY = 0
  private val colorEvaluator = ArgbEvaluator()

  constructor() : super()
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  override fun layoutDependsOn(
    parent: CoordinatorLayout,
    child: View,
    dependency: View
  ): Boolean {
    // Any NestedScrollView sibling counts as a dependency, so onDependentViewChanged runs whenever
    // it moves.
    return dependsOnScrollView(parent, child as ViewGroup, dependency)
  }

  override fun onDependentViewChanged(
    parent: CoordinatorLayout,
    child: View,
    dependency: View
  ): Boolean {
    return updateTitleColor(
      parent, child as ViewGroup,
      dependency
    )
  }

  fun dependsOnScrollView(parent: CoordinatorLayout, child: ViewGroup, dependency: View): Boolean {
    return dependency is NestedScrollView
  }

  fun updateTitleColor(parent: CoordinatorLayout, child: ViewGroup, dependency: View): Boolean {

    val top = expandedTranslationY - collapsedTranslationY
    // Progress is 0 when the scroll view sits at expandedTranslationY and 1 at
    // collapsedTranslationY: expanded 400, collapsed 100 and translationY 250 give 0.5.
    val bottom = expandedTranslationY - dependency.translationY
    val percent = bottom / top
    colorEvaluator.evaluate(percent, Color.WHITE, Color.BLACK) as Int
    // Returns the base result, which tells CoordinatorLayout that the child was not moved or
    // resized.
    return super.onDependentViewChanged(parent, child, dependency)
  }
}
