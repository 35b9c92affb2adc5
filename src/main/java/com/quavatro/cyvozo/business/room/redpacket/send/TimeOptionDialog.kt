/*
 * Bottom sheet that lets the user pick a start delay from a wheel of durations and reports the
 * chosen index to a listener. On creation it sets the layout, backs the picker with
 * DurationAdapter, shows five rows and preselects selectedIndex. The OK button passes the picker's
 * current position to ItemSelectedListener and then closes the sheet.
 */
package com.quavatro.cyvozo.business.room.redpacket.send

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.common.widget.wheelpicker.PickerView
import com.galleza.common.widget.wheelpicker.adapter.WheelAdapter
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils

open class TimeOptionDialog constructor(context: Context, private val selectedIndex: Int, private val durations: List<Int>, private val itemSelectedListener: ItemSelectedListener) :
    IkBottomSheetDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playShowAnimation()
    }

    interface ItemSelectedListener{
        fun onItemSelected(position : Int)
    }

    private fun playShowAnimation() {
        setContentView(R.layout.dialog_bottom_sheet_delay_picker)
        findViewById<PickerView>(R.id.pvOption)
            .setAdapter(DurationAdapter(durations))
        findViewById<PickerView>(R.id.pvOption).setItemsVisibleCount(5)
        // An out-of-range selectedIndex falls back to the first item. For example, index 7 with
        // three durations selects item 0.
        findViewById<PickerView>(R.id.pvOption).currentItem = if (selectedIndex in durations.indices) selectedIndex else 0
        findViewById<TextView>(R.id.button_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtils.isFastDoubleClick(v)) {
                    return
                }
                itemSelectedListener.onItemSelected(findViewById<PickerView>(R.id.pvOption).currentItem)
                dismiss()
            }
        })
    }

    /**
     * Maps each position in durations to a text label for the PickerView.
     */
    inner class DurationAdapter(private val durations: List<Int>) : WheelAdapter {
        override fun getItem(position: Int): Any {
            return formatLabel(position)
        }

        override fun getItemsCount(): Int {
            return durations.size
        }

        /**
         * A duration of -1 gets the immediate-start label. Any other value is treated as seconds
         * and divided by 60 with integer truncation, so 300 shows "5分后开始" and 90 shows "1分后开始".
         */
        fun formatLabel(position: Int): String {
            val duration = durations[position]
            if (duration == -1){
                return "立即开始"
            } else {
                val min = duration / 60
                return "${min}分后开始"
            }
        }
    }

}
