package com.galleza.common.ui.xui

import android.view.View

/**
 * Lets a view delegate how its alpha follows its pressed and enabled state.
 */
interface AlphaListener {

    /**
     * 对控件应用透明度
     *
     * @param current       当前正在处理的控件
     * @param pressed       当前控件是按下还是抬起的状态
     */
    fun applyPressedAlpha(current: View, pressed: Boolean)

    /**
     * 触摸按下的时候是否改变Alpha
     *
     * @param enable true为开启，默认为开启
     */
    fun setPressedAlphaEnabled(enable: Boolean)

    /**
     * 根据可用状态同步控件的 enabled 并应用透明度
     */
    fun applyEnabledState(current: View, enabled: Boolean)

    /**
     * 禁用的时候是否改变Alpha
     */
    fun setDisabledAlphaEnabled(enable: Boolean)

}
