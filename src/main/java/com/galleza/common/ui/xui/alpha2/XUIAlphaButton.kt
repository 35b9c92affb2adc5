/*
 * Button that passes its pressed and enabled changes to a ViewAlphaHandler built around this view.
 * It passes them on only after the platform button has applied them. The two public switches send
 * on/off flags to the same handler instance, so state changes and configuration all meet in one
 * object created on first need.
 */
package com.galleza.common.ui.xui.alpha2

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.galleza.common.ui.xui.AlphaListener
import com.galleza.common.ui.xui.alpha.ViewAlphaHandler

/**
 * Parent {@link View} class for {@link Button}
 * <ul>
 * <li>Contains {@link com.galleza.common.ui.xui.alpha.ViewAlphaHandler} helper for pressed alpha effect.</li>
 * </ul>
 */
open class XUIAlphaButton : AppCompatButton {

    /**
     * Backing field for the lazily built handler; only the getter below assigns it.
     */
    private var mAlphaViewHelper: AlphaListener? = null

    /**
     * Creates the handler on first access and returns the same one afterwards, so pressing,
     * enabling and the switches all work on one instance.
     */
    private val alphaViewHelper: AlphaListener
        get() {
            if (this.mAlphaViewHelper == null) {
                this.mAlphaViewHelper = ViewAlphaHandler(this)
            }
            return this.mAlphaViewHelper!!
        }

    /**
     * The nullable context is asserted with !!, so passing null throws NullPointerException before
     * the button is constructed.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    override fun setPressed(pressed: Boolean) {
        // The platform pressed state is updated first; the handler is then given the same flag.
        super.setPressed(pressed)
        alphaViewHelper.applyPressedAlpha(this, pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        // Enabled state is applied by the platform before the handler sees the new value.
        super.setEnabled(enabled)
        alphaViewHelper.applyEnabledState(this, enabled)
    }

    /**
     * 设置按下时是否改变 alpha
     */
    fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        alphaViewHelper.setPressedAlphaEnabled(changeAlphaWhenPress)
    }

    /**
     * 设置被禁止时是否改变 alpha
     */
    fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        alphaViewHelper.setDisabledAlphaEnabled(changeAlphaWhenDisable)
    }
}
