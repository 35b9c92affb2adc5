/*
 * Shows a property's options in a wheel picker with seven visible rows, titled with the property's
 * name. The pair's second value supplies the option list and its first value the saved selection.
 * The wheel starts on index 1 when there are at least two options, then moves to the option whose
 * id matches the first saved option. Confirm hands the option under the wheel, or null, to the
 * listener registered with setOnClickConfirmListener. OptionAdapter maps wheel indexes to options
 * and their names.
 */
package com.quavatro.cyvozo.user.skill.ui

import android.content.Context
import android.view.View
import android.widget.TextView
import com.galleza.common.widget.wheelpicker.PickerView
import com.galleza.common.widget.wheelpicker.adapter.WheelAdapter
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.plugin.model.CardInfo.Option
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView
import com.quavatro.cyvozo.user.skill.model.entity.SkillPropertyPair

class SkillOptionBottomView(context: Context, propertyPair: SkillPropertyPair?) : CyvoZoBaseView(context) {

    private var onClickConfirmListener: ((Option?) -> Unit)? = null

    private val adapter by lazy { OptionAdapter(propertyPair?.second?.options) }

    init {
        setContentView(R.layout.view_skill_edit_bottom_sheet)

        val property = propertyPair?.second
        val selectedOption = propertyPair?.first

        findViewById<TextView>(R.id.tvTitle)?.text = property?.itemName

        findViewById<View>(R.id.tvConfirm)?.setOnClickListener {
            // Null when the picker is missing or its index is out of range.
            onClickConfirmListener?.invoke((findViewById<PickerView>(R.id.pvOption)?.let { adapter.getOptionAt(it.currentItem) }))
        }

        findViewById<PickerView>(R.id.pvOption)?.setAdapter(adapter)
        findViewById<PickerView>(R.id.pvOption)?.setItemsVisibleCount(7)
        // With zero or one option the picker keeps its own starting index.
        if ((property?.options?.size ?: 0) > 1) {
            findViewById<PickerView>(R.id.pvOption)?.setCurrentItem(1)
        }

        if (!selectedOption?.options.isNullOrEmpty()) {
            // Only the first saved option is compared, and every match calls setCurrentItem, so
            // the last option with that id wins.
            property?.options?.forEachIndexed { index, option ->
                if (option.optionId == selectedOption?.options?.get(0)?.optionId) {
                    findViewById<PickerView>(R.id.pvOption)?.setCurrentItem(index)
                }
            }
        }
    }

    fun setOnClickConfirmListener(listener: ((Option?) -> Unit)?) {
        onClickConfirmListener = listener
    }

    class OptionAdapter(private val options: List<Option>?) : WheelAdapter {

        override fun getItem(index: Int): Any {
            return getOptionNameAt(index)
        }

        override fun getCount() = options?.size ?: 0

        fun getOptionNameAt(index: Int): String {
            // Falls back to placeholder text when the list or the option's name is null.
            return options?.get(index)?.optionName ?: "未知"
        }

        /**
         * Rejects null, negative and too-large indexes; with three options, index 3 returns null.
         */
        fun getOptionAt(index: Int?): Option? {
            index ?: return null
            return if (index < 0 || index >= getCount()) {
                null
            } else {
                options?.get(index)
            }
        }
    }
}
