/*
 * Full-screen, non-focusable popup with a transparent background that shows a
 * GameRoomChangeTipContentView. Showing starts the content's animations, dismissing stops them,
 * and a tap on the content dismisses the popup.
 */
package com.quavatro.cyvozo.business.room.ui.tip

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.logger.AppLogger

class GameRoomChangeTipPopView(private val context: Context) : PopupWindow(context) {
    private var contentView: GameRoomChangeTipContentView? = null

    init {
        setupPopup()
    }

    private fun setupPopup() {
        // 设置弹窗大小
        setClippingEnabled(true)
        isFocusable = false
        // Sized to the whole screen so the transparent content covers all of it.
        width = DensityUtil.getScreenWidth(context)
        height = DensityUtil.getScreenHeight(context)
        isOutsideTouchable = true
        // 设置透明背景
        this.setBackgroundDrawable(ColorDrawable(0))
        // 创建内容视图
        contentView = GameRoomChangeTipContentView(context).apply {
            setOnClickListener { dismiss() }

        }
        setContentView(contentView)
    }

    fun showAtParent(parent: View) {
        // A second call while showing is ignored, so the animations are not restarted.
        if (isShowing) return
        try {
            showAtLocation(parent, Gravity.TOP or Gravity.RIGHT, 0, 0)
            // 启动动画
            contentView?.startAnimations()
        } catch (e: Exception) {
            // If showing throws, the animations are not started, since that call comes after.
            AppLogger.e("show exception")
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        if (!isShowing) return
        try {
            super.dismiss()
            // Animations stop only after the window is removed; a popup that is not showing
            // returns early above.
            contentView?.stopAnimations()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
