/*
 * Detects the soft keyboard showing and hiding without a layout of its own. It adds a zero-width,
 * full-height window to the activity and listens to that window's global layouts. Each layout
 * compares the visible frame's bottom with the largest bottom seen so far and reports the change
 * to a KeyboardStatusListener. dismiss removes both the layout listener and the added window.
 */
package com.quavatro.cyvozo.business.groupchat.view

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.common.widget.ScreenUtil

internal class KeyboardPopupWindow(private val mContext: Context) : ViewTreeObserver.OnGlobalLayoutListener {

    //记录window可视区域底部的最大值
    private var maxBottom = 0
    private var dummyView: View
    private var keyboardVisible = false
    private var keyboardListener: KeyboardStatusListener? = null

    init {
        // SOFT_INPUT_ADJUST_RESIZE makes this window's visible frame shrink when the keyboard
        // opens. The not-focusable and not-touch-modal flags let input reach the activity beneath.
        val params = WindowManager.LayoutParams()
        params.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION
        params.width = 0
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        dummyView = View(mContext)
        ((mContext as? Activity)?.windowManager)?.addView(dummyView, params)
        dummyView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    /**
     * With a 2000px screen the threshold is 2000 / 5 = 400. If maxBottom is 2000 and rect.bottom
     * drops to 1200, the gap of 800 is at least 400, so the keyboard counts as shown with a height
     * of 800.
     */
    override fun onGlobalLayout() {
        val rect = Rect()
        dummyView.getWindowVisibleDisplayFrame(rect)
        //获取到window可视区域高度的最大值
        maxBottom = Math.max(maxBottom, rect.bottom).toInt()
        //这里使用最大值计算键盘的可见属性
        val isVisible = maxBottom - rect.bottom >= ScreenUtil.getScreenHeight(mContext) / 5
        //当键盘的可见属性发生变化时回调
        if (isVisible != keyboardVisible || !ClickUtils.isFastClick(this)) {
            // Apart from a real change, the callbacks also fire again whenever
            // ClickUtils.isFastClick(this) returns false.
            keyboardVisible = isVisible
            if (keyboardVisible) {
                keyboardListener?.onKeyboardShown((maxBottom - rect.bottom).toFloat())
            } else {
                keyboardListener?.onKeyboardHidden()
            }
        }
    }

    fun setOnKeyboardStatusChangeListener(listener: KeyboardStatusListener?) {
        this.keyboardListener = listener
    }

    /**
     * Exceptions from removing the listener or the window are caught and printed, not rethrown.
     */
    fun dismiss() {
        try {
            dummyView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            keyboardListener = null
            if (dummyView.isAttachedToWindow) {
                (mContext as? Activity)?.windowManager?.removeView(dummyView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
