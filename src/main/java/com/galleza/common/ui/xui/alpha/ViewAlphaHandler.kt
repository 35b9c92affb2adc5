/*
 * Sets the alpha of a weakly held target view from the pressed and enabled state of a view passed
 * in as current. That view may or may not be the target. The init block reads the on/off switches
 * and both alpha values from theme attributes, falling back to true and 0.5. When the target has
 * been garbage-collected, every apply method returns without doing anything.
 */
package com.galleza.common.ui.xui.alpha

import android.view.View
import com.galleza.common.ui.R
import com.galleza.common.ui.xui.AlphaListener
import com.galleza.common.ui.xui.ThemeAttrs
import java.lang.ref.WeakReference

/**
 * 根据按下和可用状态调整目标控件的透明度
 */
class ViewAlphaHandler(target: View) : AlphaListener {

    private val normalAlpha: Float = 1.0f
    /**
     * A weak reference, so this handler does not keep the view alive.
     */
    private var targetRef: WeakReference<View> = WeakReference(target)
    private var pressedAlphaEnabled: Boolean = false
    private var disabledAlphaEnabled: Boolean = false
    private var pressedAlpha: Float = 0.5f
    private var disabledAlpha: Float = 0.5f

    init {
        this.pressedAlphaEnabled = ThemeAttrs.getBoolean(target.context, R.attr.xui_switch_alpha_pressed, true)
        this.disabledAlphaEnabled = ThemeAttrs.getBoolean(target.context, R.attr.xui_switch_alpha_disabled, true)
        this.pressedAlpha = ThemeAttrs.getFloat(target.context, R.attr.xui_alpha_pressed, 0.5f)
        this.disabledAlpha = ThemeAttrs.getFloat(target.context, R.attr.xui_alpha_disabled, 0.5f)
    }

    override fun applyPressedAlpha(current: View, pressed: Boolean) {
        val targetView = targetRef.get() ?: return
        // Pressed alpha applies only when current is enabled, clickable and pressed, with pressing
        // enabled. Otherwise the target returns to 1.0. A disabled view with the disabled switch
        // off keeps its current alpha.
        if (current.isEnabled) {
            targetView.alpha = if (pressedAlphaEnabled && pressed && current.isClickable) pressedAlpha else normalAlpha
        } else if (disabledAlphaEnabled) {
            targetView.alpha = disabledAlpha
        }
    }

    override fun setPressedAlphaEnabled(enable: Boolean) {
        pressedAlphaEnabled = enable
    }

    override fun applyEnabledState(current: View, enabled: Boolean) {
        val realTarget = targetRef.get() ?: return
        val alpha: Float = if (disabledAlphaEnabled) {
            if (enabled) normalAlpha else disabledAlpha
        } else {
            normalAlpha
        }

        // Syncs the target's enabled flag only when current is a different view and the flag
        // differs.
        if (current !== realTarget && realTarget.isEnabled != enabled) {
            realTarget.isEnabled = enabled
        }
        realTarget.alpha = alpha
    }

    override fun setDisabledAlphaEnabled(enable: Boolean) {
        this.disabledAlphaEnabled = enable
        // Reapplies the target's state right away using its own enabled flag, so toggling the
        // switch shows at once.
        targetRef.get()?.run {
            applyEnabledState(this, this.isEnabled)
        }
    }

}
