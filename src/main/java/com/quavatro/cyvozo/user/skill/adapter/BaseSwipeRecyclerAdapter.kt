/*
 * Remembers the swipe row that last reported opening, and closes it when a different row is
 * touched. Subclasses register this adapter as the SwipeButtonListener of their rows. They read
 * the open row through getSwipeLayout and call closeOpenedItem before acting on taps.
 * SwipeViewClickListener is the callback shape subclasses use to report delete and item clicks.
 */
package com.quavatro.cyvozo.user.skill.adapter

import android.content.Context
import android.view.View
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.user.skill.ui.SwipeItemLayout

/**
 * @Description: 带左滑删除的适配器
 * @ClassName: BaseSwipeRecyclerAdapter
 */
abstract class BaseSwipeRecyclerAdapter<T>(context: Context) : BaseRecyclerAdapter<T>(context),
    SwipeItemLayout.SwipeButtonListener {

    /**
     * 当前展开的View
     */
    private var mSwipeLayout: SwipeItemLayout? = null

    /**
     * 获取展开的View
     *
     */
    protected fun getSwipeLayout(): SwipeItemLayout? {
        return mSwipeLayout
    }

    override fun onSwipeOpened(layout: SwipeItemLayout?) {
        // 打开的View赋值
        mSwipeLayout = layout
    }

    override fun onSwipeTouched(layout: SwipeItemLayout?) {
        // 其他View刚被触摸，需要关闭自己
        if (null != mSwipeLayout && mSwipeLayout != layout) {
            closeOpenedItem()
        }
    }

    /**
     * 当其他item被打开的时候需要把自己closeMenu
     *
     */
    fun closeOpenedItem() {
        if (null != mSwipeLayout) {
            mSwipeLayout!!.close()
        }
        // The field is cleared even when nothing was open, so repeated calls do nothing after the
        // first.
        mSwipeLayout = null
    }

    interface SwipeViewClickListener {

        /**
         * 删除按钮点击
         *
         * @param position 点击位置
         * @param view     被点击的View
         */
        fun onDeleteClick(view: View?, position: Int)

        /**
         * view被点击
         *
         * @param position 点击位置
         * @param view     被点击的View
         */
        fun onItemClick(view: View?, position: Int)

    }



}
