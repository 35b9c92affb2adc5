/*
 * Shows a list of skill property pairs, each row with the first item's name and its first option,
 * and lets the user replace that option from a bottom-sheet picker. Binding goes through
 * bindHolder to the holder's bindData, which gives each row its own click listener. On confirm,
 * the listener writes the chosen option into the pair's first item in place and reports the row
 * position to the activity-scoped SkillEditViewModel. getPropertyItems later collects those same
 * first items, so they carry any options already chosen. The adapter's context must be a
 * FragmentActivity for the confirm step to work.
 */
package com.quavatro.cyvozo.user.skill.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.common.plugin.model.CardInfo
import com.quavatro.cyvozo.user.skill.model.entity.SkillPropertyPair
import com.quavatro.cyvozo.user.skill.ui.SkillOptionBottomView
import com.quavatro.cyvozo.user.skill.viewmodel.SkillEditViewModel
import kotlinx.android.synthetic.main.recycle_item_skill_edit_property.view.*

class SkillPropertyAdapter(context: Context) : BaseRecyclerAdapter<SkillPropertyPair>(context) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast assumes every holder was made by createItemHolder.
        bindHolder(holder as BaseRecycleViewHolder<SkillPropertyPair>, position)
    }

    fun bindHolder(holder: BaseRecycleViewHolder<SkillPropertyPair>, position: Int) {
        // If items is null, bindData receives a null pair and the row shows no name.
        holder.bindData(items?.get(position), position)
    }

    override fun createItemHolder(parent: ViewGroup?, i: Int): BaseRecycleViewHolder<SkillPropertyPair> {
        return SkillPropertyHolder.create(parent)
    }

    fun getPropertyItems(): MutableList<CardInfo.PropertyItem> {
        val result = mutableListOf<CardInfo.PropertyItem>()
        items?.forEach {
            // Pairs with a null first item are skipped, so the result can be shorter than items.
            if (it?.first != null)
                result.add(it.first!!)
        }
        return result
    }

    class SkillPropertyHolder(view: View) : BaseRecycleViewHolder<SkillPropertyPair>(view) {

        companion object {
            fun create(parent: ViewGroup?) = SkillPropertyHolder(LayoutInflater.from(parent?.context).inflate(R.layout.recycle_item_skill_edit_property, parent, false))
        }

        override fun bindData(pair: SkillPropertyPair?, position: Int) {
            val propertyItem = pair?.first
            itemView.tvProperty.text = propertyItem?.itemName

            // The option is hidden only when the list exists and is empty; a null list or null
            // item takes the else branch and shows the option view with null text.
            if (propertyItem?.options.let { it != null && it.isEmpty() }) {
                itemView.tvOption.visibility = View.GONE
            } else {
                itemView.tvOption.visibility = View.VISIBLE
                itemView.tvOption.text = propertyItem?.options?.get(0)?.optionName
            }

            itemView.setOnClickListener(OptionClickListener(pair, position))
        }

        inner class OptionClickListener(private val pair: SkillPropertyPair?, private val position: Int) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Repeated taps on the same row in quick succession are ignored.
                if (ClickUtils.isFastClick(itemView)) return

                val customView = SkillOptionBottomView(context, pair)
                val dialog = IkBottomSheetDialog.Builder(context).setViewProvider(object : IkBottomSheetDialog.ViewProvider {
                    override fun getView(): View {
                        return customView
                    }
                }).build()

                customView.setOnClickConfirmListener { option ->
                    option?.let {
                        // The dialog closes only for a non-null option; a null confirm leaves it
                        // open.
                        dialog?.dismiss()

                        val options = pair?.first?.options
                        // This changes the shared PropertyItem itself: a null or empty list
                        // becomes a new list holding the option, otherwise only index 0 is
                        // replaced and later options stay. Nothing is written when first is null.
                        if (options.isNullOrEmpty()) {
                            pair?.first?.options = mutableListOf()
                            pair?.first?.options?.add(option)
                        } else
                            pair?.first?.options?.set(0, option)

                        // The ViewModel is scoped to the activity, so observers there receive the
                        // edited position; this row is not rebound here.
                        ViewModelProviders.of(context as FragmentActivity).get(SkillEditViewModel::class.java).setSelectedId(position)

                    }
                }
                dialog?.show()
            }
        }
    }
}
