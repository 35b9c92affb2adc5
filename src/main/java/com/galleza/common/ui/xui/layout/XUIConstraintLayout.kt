/*
 * ConstraintLayout that switches off the press and disable alpha effects of its parent. It
 * forwards radius, border, divider, shadow and outline settings to one LayoutHelper bound to this
 * view. Every constructor builds that helper right after the super call, so the other members can
 * rely on it. Measuring goes through the helper's spec adjustment, with a second pass only when
 * the helper returns different specs. Drawing adds dividers and then the border over the children.
 */
package com.galleza.common.ui.xui.layout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.annotation.ColorInt
import com.galleza.common.ui.xui.alpha.LayoutHelper
import com.galleza.common.ui.xui.alpha2.XUIAlphaConstraintLayout

/**
 * 自定义的 ConstraintLayout，支持圆角、边框、阴影、屏蔽部分边的圆角。
 */
class XUIConstraintLayout : XUIAlphaConstraintLayout {

    /**
     * Assigned by initLayoutHelper from each constructor; any member reached before that throws
     * UninitializedPropertyAccessException.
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
        // Both alpha effects inherited from XUIAlphaConstraintLayout are disabled; this first call
        // also makes that class create its alpha handler.
        setChangeAlphaWhenPress(false)
        setChangeAlphaWhenDisable(false)
    }

    /**
     * 设置上分割线的透明度。
     */
    fun setTopDividerAlpha(dividerAlpha: Int) {
        mLayoutHelper.setTopDividerAlpha(dividerAlpha)
        // invalidate schedules a redraw so the next dispatchDraw paints the divider with the new
        // alpha; the other divider and border setters follow the same pattern.
        invalidate()
    }

    /**
     * 设置下分割线的透明度。
     */
    fun setBottomDividerAlpha(dividerAlpha: Int) {
        mLayoutHelper.setBottomDividerAlpha(dividerAlpha)
        invalidate()
    }

    /**
     * 设置左边分割线的透明度
     */
    fun setLeftDividerAlpha(dividerAlpha: Int) {
        mLayoutHelper.setLeftDividerAlpha(dividerAlpha)
        invalidate()
    }

    /**
     * 设置右边分割线的透明度
     */
    fun setRightDividerAlpha(dividerAlpha: Int) {
        mLayoutHelper.setRightDividerAlpha(dividerAlpha)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // These locals shadow the parameters, so every later step, including the comparison below,
        // uses the adjusted specs.
        val widthMeasureSpec  = mLayoutHelper.adjustWidthMeasureSpec(widthMeasureSpec)
        val heightMeasureSpec  = mLayoutHelper.adjustHeightMeasureSpec(heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 仅在 measure spec 被调整时再次 measure
        val resolvedWidthSpec = mLayoutHelper.resolveWidthSpecAfterMeasure(widthMeasureSpec, measuredWidth)
        val resolvedHeightSpec = mLayoutHelper.resolveHeightSpecAfterMeasure(heightMeasureSpec, measuredHeight)
        // Example: if both resolve calls return the specs they were given, measuring happens once;
        // if either differs, a second super.onMeasure runs with the resolved pair and its result
        // stands.
        if (widthMeasureSpec != resolvedWidthSpec|| heightMeasureSpec != resolvedHeightSpec) {
            super.onMeasure(resolvedWidthSpec, resolvedHeightSpec)
        }
    }

    var radius: Int
        /**
         * 设置圆角大小
         */
        get() = mLayoutHelper.getRadius()
        set(radius) {
            // Unlike the border and divider setters, this one does not call invalidate; any redraw
            // is left to LayoutHelper or the caller, as with hideRadiusSide and the shadow
            // properties below.
            mLayoutHelper.setRadius(radius)
        }

    /**
     * 设置边框颜色
     */
    fun setBorderColor(@ColorInt strokeColor: Int) {
        mLayoutHelper.setBorderColor(strokeColor)
        invalidate()
    }

    /**
     * 设置边框宽度
     */
    fun setBorderWidth(strokeWidth: Int) {
        mLayoutHelper.setBorderWidth(strokeWidth)
        invalidate()
    }

    /**
     * 设置是否只在 Android 版本低于 5.0 时才显示边框
     */
    fun setShowBorderOnlyBeforeL(showBorderOnlyBeforeL: Boolean) {
        mLayoutHelper.setShowBorderOnlyBeforeL(showBorderOnlyBeforeL)
        invalidate()
    }

    var hideRadiusSide: Int
        get() = mLayoutHelper.getHideRadiusSide()
        set(hideRadiusSide) {
            mLayoutHelper.setHideRadiusSide(hideRadiusSide)
        }

    fun setOutlineExcludePadding(outlineExcludePadding: Boolean) {
        // Forwarded without invalidate or requestLayout in this class.
        mLayoutHelper.setOutlineExcludePadding(outlineExcludePadding)
    }

    var shadowElevation: Int
        /**
         * 设置阴影的高度
         */
        get() = mLayoutHelper.getShadowElevation()
        set(shadowElevation) {
            mLayoutHelper.setShadowElevation(shadowElevation)
        }

    /**
     * The annotation marks only the getter's return value as a packed colour int.
     */
    @get:ColorInt
    var _shadowColor: Int
        get() = mLayoutHelper.getShadowColor()
        set(shadowColor) {
            mLayoutHelper.setShadowColor(shadowColor)
        }

    fun setOuterNormalColor(outerNormalColor: Int) {
        mLayoutHelper.setOuterNormalColor(outerNormalColor)
    }

    var shadowAlpha: Float
        get() = mLayoutHelper.getShadowAlpha()
        set(shadowAlpha) {
            mLayoutHelper.setShadowAlpha(shadowAlpha)
        }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the dividers are painted over them and the border is
        // painted last, on top of everything; dividers get the view's current width and height.
        super.dispatchDraw(canvas)
        mLayoutHelper.drawDividers(canvas, width, height)
        mLayoutHelper.drawBorder(canvas)
    }
}
