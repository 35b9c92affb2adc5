/*
 * Shows the items of one RoomGameProperty as a horizontal RecyclerView with a fixed 85dp height.
 * bindProperty installs an adapter that draws each item with its icon and title and highlights the
 * selected one. When clickable, tapping an unselected item makes it the only selection, sends the
 * selected and unselected ids to OnItemSelectedListener, redraws the list and passes the item's
 * name and id to TitleChangeListener. Selection is stored on the property's items themselves, so
 * anyone else holding the same property sees the change.
 */
package com.quavatro.cyvozo.business.room.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty

class PropertyGameSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    init {
        setupLayoutManager(context)
    }

    private fun setupLayoutManager(context: Context) {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // The height is always 85dp converted to pixels, whatever heightSpec allowed; the width
        // keeps what the superclass measured.
        val height = DensityUtil.dpToPx(context, 85f)
        setMeasuredDimension(measuredWidth, height)
    }

    fun bindProperty(property: RoomGameProperty, selectedListener: OnItemSelectedListener,
                     parentChangedListener: TitleChangeListener,
                     clickable: Boolean) {
        // Each call replaces the previous adapter, and the new adapter keeps references to the
        // property and both listeners.
        adapter =
            Companion2.PropertyAdapter2(property, selectedListener, parentChangedListener, clickable)
    }

    companion object Companion2 {

        class PropertyAdapter2(
            val property: RoomGameProperty,
            private val onItemSelectedListener: OnItemSelectedListener,
            val onParentChangedListener: TitleChangeListener,
            private val clickable: Boolean
        ) : RecyclerView.Adapter<ViewHolder2>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder2 {
                return ViewHolder2.Companion.create(parent)
            }

            override fun onBindViewHolder(holder: ViewHolder2, position: Int) {
                bindItem(holder, position)
            }

            override fun getItemCount(): Int {
                // A null items list shows as an empty list.
                return property.items?.size ?: 0
            }

            fun bindItem(viewHolder: ViewHolder2, position: Int) {
                property.items?.run {
                    val item = get(position)
                    viewHolder.bind(item, item.selected)
                    if (item.selected) {
                        // The title is reported whenever the selected row is bound, which includes
                        // first display and every rebind after notifyDataSetChanged. After a click
                        // it is therefore reported both by the click handler and again when the
                        // row is rebound.
                        onParentChangedListener.onTitleChanged(item.name, item.id)
                    }
                    if (clickable) {
                        viewHolder.itemView.setOnClickListener {
                            // Only one item is selected at a time; clicking the selected one does nothing
                            if (!item.selected) {
                                item.selected = true
                                val size = property.items.size
                                // Selection is decided by id, so every item that shares the
                                // clicked id becomes selected and all others are cleared. For
                                // example, with ids [a, b, c] and a selected, tapping c leaves
                                // only c selected; dispatchSelection then reports selected [c] and
                                // unselected [a, b].
                                for (i in 0 until size) {
                                    property.items[i].selected = TextUtils.equals(property.items[i].id, item.id)
                                }
                                dispatchSelection()
                                onParentChangedListener.onTitleChanged(item.name, item.id)
                            }
                        }
                    }
                }
            }

            private fun dispatchSelection() {
                // Inside with, this is the selected-id list, so the unqualified add() below fills
                // it.
                with(ArrayList<String>()) {
                    val unselected = ArrayList<String>()
                    for (item in property.items) {
                        if (item.selected) {
                            add(item.id)
                        } else {
                            unselected.add(item.id)
                        }
                    }
                    onItemSelectedListener.onItemSelected(this, unselected)
                }
                // The listener is called before the redraw, and the redraw moves the highlight and
                // runs bindItem again for the visible rows.
                notifyDataSetChanged()
            }
        }

        class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(item: RoomGameProperty.PropertyItem, selected: Boolean) {
                itemView.findViewById<TextView>(R.id.title).apply {
                    text = item.name
                }
                itemView.findViewById<TextView>(R.id.title)
                    .setTextColor(if (selected) 0xFFFF6793.toInt() else 0xFF666666.toInt())
                // A null or empty iconUrl shows the bundled default image instead of loading a
                // URI.
                if (TextUtils.isEmpty(item.iconUrl)) {
                    itemView.findViewById<SimpleDraweeView>(R.id.icon).setActualImageResource(R.drawable.ic_game_editor_default)
                } else {
                    itemView.findViewById<SimpleDraweeView>(R.id.icon).setImageURI(item.iconUrl)
                }
                val hierarchy = itemView.findViewById<SimpleDraweeView>(R.id.icon).hierarchy
                // roundingParams is null when the drawee has no rounding set, and then the border
                // colour is left unchanged.
                val roundingParams: RoundingParams? = hierarchy.roundingParams
                // A border colour of 0 is fully transparent, so unselected icons show no visible
                // border.
                roundingParams?.borderColor = if (selected) 0xFFFF6793.toInt() else 0
                // The changed params are assigned back to the hierarchy so that the new border
                // colour is applied.
                itemView.findViewById<SimpleDraweeView>(R.id.icon).hierarchy.roundingParams = roundingParams
            }

            companion object {
                fun create(parent: ViewGroup): ViewHolder2 {
                    val rootView: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_game_selector_item, parent, false)
                    return ViewHolder2(rootView)
                }
            }
        }
    }
}
