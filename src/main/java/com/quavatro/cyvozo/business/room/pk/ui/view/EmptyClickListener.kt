/*
 * Accepts a click, applies the fast-click check, then launches a coroutine on the main dispatcher.
 * The click has no other visible effect.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view

import android.view.View
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.utils.getViewLifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 点击事件：防重复点击后启动的协程不做任何处理
 */
class EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        if (ClickUtils.isFastClick(v)) return
        // The launched coroutine has an empty body.
        v.getViewLifecycleScope().launch(Dispatchers.Main) {
        }
    }
}
