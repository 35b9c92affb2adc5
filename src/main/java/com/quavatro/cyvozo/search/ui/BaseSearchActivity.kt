/*
 * Base screen for search UIs. Subclasses supply the layout and hint, and this class wires the edit
 * field so that typing, the IME search action or Enter all lead to a delayed onSearch call. Text
 * changes toggle the delete button and restart the delay, while submitting hides the keyboard
 * first. Scheduling goes through mHandler, so when it is null no search ever runs. Touches outside
 * the search header drop focus and the keyboard, and onDestroy detaches listeners and pending
 * callbacks.
 */
package com.quavatro.cyvozo.search.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.common.util.KeyboardUtils
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.mechanism.helper.ActivityHelper
import kotlinx.android.synthetic.main.layout_search_head.*

abstract class BaseSearchActivity : CyvoZoBaseActivity(), TextWatcher,
    View.OnKeyListener, TextView.OnEditorActionListener {
    companion object {
        /**
         * Milliseconds that postDelayed waits before onSearch runs; each new change restarts the
         * wait.
         */
        const val SEARCH_DELAY = 500
    }

    abstract fun getLayoutId(): Int
    abstract fun getSearchHint(): CharSequence?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before onSearchCreate, which reaches edit, btn_del and btn_cancel
        // from it.
        setContentView(getLayoutId())
        onSearchCreate()
    }

    private fun onSearchCreate() {
        edit.addTextChangedListener(this)
        edit.imeOptions = EditorInfo.IME_ACTION_SEARCH
        edit.setOnEditorActionListener(this)
        edit.setOnKeyListener(this)
        edit.hint = getSearchHint()
        btn_del.visibility = View.GONE
        // Setting empty text also triggers onTextChanged, which hides this button again and
        // schedules a search for the empty query.
        btn_del.setOnClickListener next@{
            if (ClickUtils.isFastClick(it)) return@next
            it.visibility = View.GONE
            edit?.apply {
                setText("")
                hint = getSearchHint()
                showSoftInput(this@BaseSearchActivity, this)
            }
        }
        // Focus is cleared and the keyboard hidden before finish, so it is not left open over the
        // next screen.
        btn_cancel.setOnClickListener { v ->
            if (ClickUtils.isFastClick(v)) return@setOnClickListener
            edit?.clearFocus()
            hideSoftInput(this@BaseSearchActivity)
            finish()
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The delete button is visible only while the field holds at least one character.
        btn_del?.run { visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE }

        scheduleSearch()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch()
            return true
        }
        return false
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Down and up events both arrive here, but scheduleSearch drops any pending post, so they
        // still yield one onSearch.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            submitSearch()
            return true
        }
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Only the first finger-down is checked, so drags that start inside the header keep
            // focus.
            if (isTouchOutside(ly_search_head, ev)) {
                edit.clearFocus()
                KeyboardUtils.hideKeyboard(this, edit.windowToken)
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        edit?.clearFocus()
        edit?.removeTextChangedListener(this)
        edit?.setOnEditorActionListener(null)
        edit?.setOnKeyListener(null)
        edit?.onFocusChangeListener = null
        // Drops any pending onSearch so it cannot run after the activity is gone.
        mHandler?.removeCallbacksAndMessages(null)
        ActivityHelper.removeActivity(this)
        super.onDestroy()
    }

    private fun isTouchOutside(v: View?, event: MotionEvent): Boolean {
        var isOutside = false
        if (v != null) {
            val point = intArrayOf(0, 0)
            v.getLocationInWindow(point)
            val left = point[0]
            val top = point[1]
            val bottom = top + v.height
            val right = left + v.width
            // Edges count as outside: for a header with top 0 and height 100, y = 100 returns
            // true.
            isOutside =
                !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return isOutside
    }

    // Hook for subclasses that runs on the handler after the delay; the default does nothing.
    open fun onSearch() {}

    private fun submitSearch() {
        hideSoftInput(this)
        scheduleSearch()
    }

    private fun scheduleSearch() {
        mHandler?.also {
            // Clears every pending callback on the handler. Typing "ab" quickly posts after 'a',
            // then reposts after 'b', so onSearch runs once, 500 ms after 'b'.
            it.removeCallbacksAndMessages(null)
            it.postDelayed(this::onSearch, SEARCH_DELAY.toLong())
        }
    }
}
