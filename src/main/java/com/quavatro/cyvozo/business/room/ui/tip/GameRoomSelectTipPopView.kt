/*
 * Full-screen transparent popup showing a GameRoomSelectTipContentView; animations start on show
 * and stop on dismiss. It also records in a class-wide flag that a select tip has been shown.
 */
package com.quavatro.cyvozo.business.room.ui.tip

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.logger.AppLogger

class GameRoomSelectTipPopView(private val context: Context) : PopupWindow(context) {
    private var contentView: GameRoomSelectTipContentView? = null

    companion object {
        /**
         * Shared by every instance and only ever set to true here, so isShown reports whether any
         * instance has shown since the class was loaded.
         */
        private var shown = false

        fun isShown(): Boolean {
            return shown
        }
    }


    init {
        setupPopup()
    }

    private fun setupPopup() {
        // 设置弹窗大小
        setClippingEnabled(true)
        isFocusable = false
        width = DensityUtil.getScreenWidth(context)
        height = DensityUtil.getScreenHeight(context)
        isOutsideTouchable = true
        // 设置透明背景
        this.setBackgroundDrawable(ColorDrawable(0))
        // 创建内容视图
        contentView = GameRoomSelectTipContentView(context).apply {
            // A tap anywhere on the content closes the popup.
            setOnClickListener { dismiss() }

        }
        setContentView(contentView)
    }

    fun showAtParent(parent: View) {
        if (isShowing) return
        try {
            showAtLocation(parent, Gravity.TOP or Gravity.RIGHT, 0, 0)
            // 启动动画
            contentView?.startAnimations()
            // Set only after showAtLocation and startAnimations return without throwing.
            shown = true
        } catch (e: Exception) {
            AppLogger.e("show exception")
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        if (!isShowing) return
        try {
            super.dismiss()
            contentView?.stopAnimations()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
