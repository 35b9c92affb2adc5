/*
 * Stores the state of this view's checkbox in the default Pickles store on every toggle, under one
 * fixed key. The companion reads that key back as a Boolean and returns false when nothing has
 * been stored yet.
 */
package com.quavatro.cyvozo.business.main.ui.view

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import com.quavatro.cyvozo.mechanism.config.Pickles
import kotlinx.android.synthetic.main.view_open_notify_switch.view.*

class OpenNotifySwitchView(context: Context) : CyvoZoBaseView(context) {
    companion object {

        @JvmStatic
        fun getLocalNotifySwitchRemainConfig(): Boolean {
            val result = Pickles.getDefaultPickle().get("NOTIFY_SWITCH__REMAIN_KEY", BooleanTypeToken().type) as Boolean?
            return result ?: false
        }

        /**
         * An anonymous TypeToken subclass keeps the Boolean type at runtime, so the store's typed
         * get can be given a Type to read with.
         */
        private class BooleanTypeToken internal constructor() : TypeToken<Boolean>()
    }

    init {
        setContentView(R.layout.view_open_notify_switch)
        checkbox.setOnCheckedChangeListener { _, checked ->
            Pickles.getDefaultPickle().put("NOTIFY_SWITCH__REMAIN_KEY", checked).apply()
        }
    }

}
