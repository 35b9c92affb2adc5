/*
 * Picker view that shows a titled wheel of the option's strings and reports the selected one when
 * confirm is tapped. onViewHidden builds the layout, binds a fresh adapter and preselects
 * option.defaultSelectedIndex, and it must run before a confirm click because adapter is lateinit.
 * The listener given to setConfirmListener then receives the text at the wheel's current index.
 */
package com.quavatro.cyvozo.business.user.account.ui

import android.content.Context
import android.view.View
import android.widget.TextView
import com.galleza.common.widget.wheelpicker.PickerView
import com.galleza.common.widget.wheelpicker.adapter.PickerAdapter
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView

class UserInfoOptionView(context: Context, val option: UserInfoOption) : CyvoZoBaseView(context),
    View.OnClickListener {

    private lateinit var adapter: OptionAdapter
    private var confirmListener: ((String) -> Unit)? = null

    override fun onViewHidden() {
        setContentView(R.layout.user_info_option_layout)
        findViewById<TextView>(R.id.user_info_option_title).text = option.title
        findViewById<TextView>(R.id.user_info_option_confirm).setOnClickListener(this)
        adapter = OptionAdapter()
        findViewById<PickerView>(R.id.user_info_option_picker).currentItem =
            option.defaultSelectedIndex
        findViewById<PickerView>(R.id.user_info_option_picker).setItemsVisibleCount(7)
        findViewById<PickerView>(R.id.user_info_option_picker).adapter = adapter
    }

    fun setConfirmListener(listener: ((String) -> Unit)?) {
        confirmListener = listener
    }

    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.user_info_option_confirm)) {
            confirmListener?.let {
                // With no listener set, the click does nothing; reading option.data at the current
                // index throws if that index lies outside the data.
                it.invoke(adapter.getItemText(findViewById<PickerView>(R.id.user_info_option_picker).currentItem))
            }
        }
    }

    inner class OptionAdapter : PickerAdapter {

        override fun getItemCount(): Int = option.data.size

        override fun getItem(index: Int): Any {
            return getItemText(index)
        }

        /**
         * Used both for display through getItem and for the confirmed value, so the shown and the
         * returned strings always match.
         */
        fun getItemText(index: Int): String = option.data[index]
    }
}
