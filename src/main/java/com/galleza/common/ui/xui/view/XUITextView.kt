/*
 * Draws rounded corners, a border, dividers and a shadow around a TextView by passing all of that
 * work to a LayoutHelper, which each constructor builds. Setters and getters forward to the
 * helper; the divider, hidden-corner and border setters then call invalidate, while the radius,
 * shadow and outer-colour setters only forward. onMeasure runs the specs through the helper before
 * and after the superclass measure. dispatchDraw lets the superclass draw first and then has the
 * helper paint the shadow and border over it.
 */
package com.galleza.common.ui.xui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.galleza.common.ui.xui.alpha.LayoutHelper
import com.galleza.common.ui.xui.alpha2.XUIAlphaTextView

/**
 * 可以显示圆角、描边和阴影的 TextView
 */
class XUITextView : XUIAlphaTextView {

    /**
     * Assigned only in initLayoutHelper, which every constructor calls, so the other members can
     * use it after construction.
     */
    private lateinit var mLayoutHelper: LayoutHelper

    constructor(context: Context) : super(context) {
        initLayoutHelper(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayoutHelper(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayoutHelper(context, attrs, defStyleAttr)
    }

    private fun initLayoutHelper(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        mLayoutHelper = LayoutHelper(context, attrs, defStyleAttr, this)
        // Right after the helper is built, both alpha switches inherited from the parent class are
        // set to false.
        setChangeAlphaWhenDisable(false)
        setChangeAlphaWhenPress(false)
    }

    /**
     * 设置顶部分隔线的透明度
     */
    fun setTopDividerAlpha(dividerAlpha: Int) {
        mLayoutHelper.setTopDividerAlpha(dividerAlpha)
        // The helper only receives the value; invalidate asks for a redraw so the next
        // dispatchDraw uses it. The other divider setters below follow the same pattern.
        invalidate()
    }

    /**
     * 设置底部分隔线的透明度
     */
    fun setBottomDividerAlpha(dividerAlpha: Int) {
        mLayoutHelper.setBottomDividerAlpha(dividerAlpha)
        invalidate()
    }

    /**
     * 设置左边分隔线的透明度
     */
    fun setLeftDividerAlpha(dividerAlpha: Int) {
        mLayoutHelper.setLeftDividerAlpha(dividerAlpha)
        invalidate()
    }

    /**
     * 设置右边分隔线的透明度
     */
    fun setRightDividerAlpha(dividerAlpha: Int) {
        mLayoutHelper.setRightDividerAlpha(dividerAlpha)
        invalidate()
    }

    var hideRadiusSide: Int
        /**
         * 获取当前隐藏圆角的方向
         */
        get() = mLayoutHelper.getHideRadiusSide()
        /**
         * 设置要隐藏圆角的一边
         *
         * @param hideRadiusSide 要隐藏的一边
         */
        set(hideRadiusSide) {
            // The helper is updated first, so the redraw that invalidate schedules already sees
            // the new side.
            mLayoutHelper.setHideRadiusSide(hideRadiusSide)
            invalidate()
        }

    /**
     * Measures in up to two passes. The first pass uses the helper-adjusted specs. The helper then
     * builds specs from those specs and the measured size, and a second superclass measure runs
     * only if either differs, so most layouts pay for a single pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val newWidthMeasureSpec = mLayoutHelper.adjustWidthSpec(widthMeasureSpec)
        val newHeightMeasureSpec = mLayoutHelper.adjustHeightSpec(heightMeasureSpec)
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
        val resolveWidth = mLayoutHelper.resolveWidth(newWidthMeasureSpec, measuredWidth)
        val resolveHeight = mLayoutHelper.resolveHeight(newHeightMeasureSpec, measuredHeight)
        if (newWidthMeasureSpec != resolveWidth || newHeightMeasureSpec != resolveHeight) {
            super.onMeasure(resolveWidth, resolveHeight)
        }
    }

    /**
     * Unlike the border setters, this setter calls no invalidate itself.
     */
    var radius: Int
        get() = mLayoutHelper.getRadius()
        /**
         * 设置圆角半径
         */
        set(radius) = mLayoutHelper.setRadius(radius)

    /**
     * 设置边框颜色
     */
    fun setBorderColor(borderColor: Int) {
        mLayoutHelper.setBorderColor(borderColor)
        invalidate()
    }

    /**
     * 设置边框宽度
     */
    fun setBorderWidth(borderWidth: Int) {
        mLayoutHelper.setBorderWidth(borderWidth)
        invalidate()
    }

    /**
     * 设置是否只在 api < 21 的版本里才显示边框
     */
    fun setShowBorderOnlyBeforeL(flag: Boolean) {
        mLayoutHelper.setShowBorderOnlyBeforeL(flag)
        invalidate()
    }

    /**
     * 给 Outline 描边时，是否要排除掉 padding
     */
    fun setOutlineExcludePadding(outlineExcludePadding: Boolean) {
        // No invalidate here; the flag takes effect the next time the helper works out the
        // outline.
        mLayoutHelper.setOutlineExcludePadding(outlineExcludePadding)
    }

    var shadowElevation: Int
        get() = mLayoutHelper.getShadowElevation()
        /**
         * 设置阴影范围
         */
        set(elevation) = mLayoutHelper.setShadowElevation(elevation)

    var shadowAlpha: Float
        get() = mLayoutHelper.getShadowAlpha()
        /**
         * 阴影的透明度
         */
        set(alpha) = mLayoutHelper.setShadowAlpha(alpha)

    var _shadowColor: Int
        get() = mLayoutHelper.getShadowColor()
        /**
         * 阴影的颜色
         */
        set(color) = mLayoutHelper.setShadowColor(color)

    /**
     * 设置这个 View 在普通状态下的背景色
     *
     * @param color 普通状态下的背景色
     */
    fun setOuterNormalColor(color: Int) = mLayoutHelper.setOuterNormalColor(color)

    /**
     * The superclass draws the text first, so the shadow and then the border are painted over it,
     * and the border ends up on top.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        mLayoutHelper.drawShadow(canvas, width, height)
        mLayoutHelper.drawBorder(canvas)
    }
}
