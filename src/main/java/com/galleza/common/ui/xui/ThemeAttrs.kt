package com.galleza.common.ui.xui

import android.content.Context
import android.util.TypedValue

/**
 * 封装了 theme 的访问
 */
object ThemeAttrs {

    /**
     * 根据 attr 属性获取颜色值。
     */
    fun getColor(context: Context, attr: Int): Int {
        // Returns 0 when the theme does not define the attribute.
        return getColorOrDefault(context, attr, 0)
    }

    fun getColorOrDefault(context: Context, attr: Int, defaultValue: Int): Int {
        // The TypedArray is recycled in finally, which runs after the value is read and also when
        // reading throws.
        val a = context.theme.obtainStyledAttributes(intArrayOf(attr))
        try {
            return a.getColor(0, defaultValue)
        } finally {
            a.recycle()
        }
    }

    /**
     * 从 theme 获取浮点数据值。
     */
    fun getThemeFloat(context: Context, attr: Int): Float {
        // If the attribute does not resolve, data stays 0, so getFloat returns 0.0.
        val typedValue = TypedValue();
        context.theme.resolveAttribute(attr, typedValue, true)
        // Reads the raw data as a float without checking the value's type.
        return typedValue.getFloat();
    }

    /**
     * 根据 attr 属性获取浮点数值。
     *
     * @param context 上下文
     * @param attr         属性值，如：R.attr.xxxx。
     * @param defaultValue 当未定义该数值时返回的默认值。
     * @return 浮点数值数据。
     */
    fun getFloat(context: Context, attr: Int, defaultValue: Float): Float {
        val a = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            return a.getFloat(0, defaultValue)
        } finally {
            a.recycle()
        }
    }

    /**
     * 根据 attr 属性获取维度值。
     *
     * @param context 上下文
     * @param attr         属性值，如：R.attr.xxxx。
     * @param defaultValue 当未定义该数值时返回的默认值。
     * @return 维度值。
     */
    fun getDimension(context: Context, attr: Int, defaultValue: Int = -1): Int {
        // Returns -1 when the attribute is absent. The size is converted to whole pixels.
        val a = context.theme.obtainStyledAttributes(intArrayOf(attr))
        try {
            return a.getDimensionPixelSize(0, defaultValue)
        } finally {
            a.recycle()
        }
    }

    fun getBoolean(context: Context, attr: Int, defaultValue: Boolean): Boolean {
        val a = context.theme.obtainStyledAttributes(intArrayOf(attr))
        try {
            return a.getBoolean(0, defaultValue)
        } finally {
            a.recycle()
        }
    }

}
