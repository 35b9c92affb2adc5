/*
 * Click listener that drops clicks ClickUtils reports as too fast, then runs the action in a
 * coroutine on the view's scope.
 */
package com.quavatro.cyvozo.utils

import android.view.View
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScopedClickListener(
    private val action: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View) {
        // 防重复点击
        if (ClickUtils.isFastClick(v)) return

        // 把协程绑到 View 的生命周期
        val scope = v.viewLifecycleScope
        // Dispatchers.Main (not immediate) dispatches, so the action runs after onClick returns.
        scope.launch(Dispatchers.Main) {
            action.invoke(v)
        }
    }
}
