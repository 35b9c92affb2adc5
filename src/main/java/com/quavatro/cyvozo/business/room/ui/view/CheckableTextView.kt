/*
 * A TextView that implements Checkable and exposes its checked flag as the android state_checked
 * drawable state, so state-list drawables and colors can follow it. setChecked and toggle refresh
 * the drawable state only when the flag actually changes.
 */
package com.quavatro.cyvozo.business.room.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatTextView

/**
 * 带选中状态的文字
 *
 */
class CheckableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), Checkable {

    private var checked = false

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)

        fun mergeStates(baseState: IntArray, additionalState: IntArray): IntArray {
            return View.mergeDrawableStates(baseState, additionalState)
        }
    }

    /**
     * 重写此方法，实现对checked属性的判断
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray? {
        // Asks for two extra slots so the merge below has room in this same array;
        // mergeDrawableStates writes state_checked into it in place, so returning state carries
        // the checked flag.
        val state = super.onCreateDrawableState(extraSpace + 2)
        if (isChecked) {
            mergeStates(state, CHECKED_STATE_SET)
        }
        return state
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun setChecked(checked: Boolean) {
        // Setting the same value again does nothing, which avoids a needless drawable refresh.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

}
