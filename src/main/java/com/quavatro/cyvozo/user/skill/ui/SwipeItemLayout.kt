/*
 * Turns a horizontal scroll view into a swipeable row. The content view, whose id comes from the
 * first SwipeItemLayout attribute, gives the width of the area that can be revealed. On release or
 * cancel, the row snaps fully open if it was scrolled at least half that width and closes
 * otherwise. It reports touches and openings through SwipeButtonListener, so a host can close
 * other rows with close(). When enableScroll is false the row ignores touches; null or true leave
 * it enabled.
 */
package com.quavatro.cyvozo.user.skill.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import com.quavatro.cyvozo.R

class SwipeItemLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    private var childWidth = 0
    private var isOpened = false
    private var swipeButtonListener: SwipeButtonListener? = null
    private var contentViewId: Int? = null
    private var contentView: View? = null
    private var enableScroll: Boolean? = null

    init {
        overScrollMode = OVER_SCROLL_NEVER
        scrollBarStyle

        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.SwipeItemLayout)
        // Resource id 0 is returned when the attribute is absent.
        contentViewId = typedArray?.getResourceId(0, 0)
        typedArray?.recycle()
    }

    fun setEnableScroll(enable: Boolean?) {
        enableScroll = enable
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Looked up after inflation, when the children exist.
        contentView = contentViewId?.let { findViewById<View>(it) }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        if (changed) {
            // Refreshed only when the bounds change; it stays 0 when there is no content view.
            childWidth = contentView?.width ?: 0
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (enableScroll == false) {
            return false
        }
        return when (ev.action) {
            // The release is consumed without calling super, so no fling runs and autoSettle alone
            // decides where the row comes to rest.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                autoSettle()
                true
            }
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                swipeButtonListener?.onSwipeTouched(this)
                super.onTouchEvent(ev)
            }
            else -> {
                super.onTouchEvent(ev)
            }
        }
    }

    private fun autoSettle() {
        // With childWidth 200, a scrollX of 100 opens the row to 200, while 99 closes it to 0.
        if (scrollX >= childWidth / 2) {
            smoothScrollTo(childWidth, 0)
            isOpened = true
            swipeButtonListener?.onSwipeOpened(this)
        } else {
            smoothScrollTo(0, 0)
            isOpened = false
        }
    }

    fun close() {
        // Does nothing when the row is already closed, so no needless scroll starts.
        if (!isOpened) return
        smoothScrollTo(0, 0)
        isOpened = false
    }

    fun setSwipeButtonListener(listener: SwipeButtonListener?) {
        swipeButtonListener = listener
    }

    interface SwipeButtonListener {

        fun onSwipeOpened(layout: SwipeItemLayout?)

        fun onSwipeTouched(layout: SwipeItemLayout?)
    }
}
