/*
 * Adapter for a single-choice list of privilege props, where each row shows an icon, a description
 * and a check mark. A full bind fills a row from propsList and installs a click listener. A click
 * reports the chosen id and description through onPropsSelected, sets check on every model to
 * whether its propsId matches the clicked one, and then asks for a partial rebind of every row
 * with the "refreshCheck" payload. That payload routes binding to updateCheckState, which repaints
 * only the check mark and text color. setPropsList replaces the whole list and redraws everything.
 */
package com.quavatro.cyvozo.business.room.pk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.common.ui.xui.view.XUITextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkMVPPrivilegePropsModel

class RoomPkMVPPrivilegeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives the clicked row's propsId and propsDesc, before the check flags are updated; when
     * it is null, clicks still change the selection.
     */
    var onPropsSelected: ((Int, String) -> Unit)? = null
    private val propsList = mutableListOf<RoomPkMVPPrivilegePropsModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as RoomPkMVPPrivilegeHolder, position)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        updateCheckState(holder as RoomPkMVPPrivilegeHolder, position, payloads)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): RoomPkMVPPrivilegeHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_room_pk_mvp_privilege, parent, false)
        return RoomPkMVPPrivilegeHolder(itemView)
    }

    fun bindHolder(holder: RoomPkMVPPrivilegeHolder, position: Int) {
        // Skips out-of-range positions, so a stale bind after the list shrinks leaves the row
        // unchanged instead of throwing.
        if (position < 0 || propsList.size <= position) return
        val props = propsList[position]
        holder.itemView.findViewById<SimpleDraweeView>(R.id.propsIcon).setImageURI(props.propsIcon)
        holder.itemView.findViewById<TextView>(R.id.propsDesc).text = props.propsDesc
        holder.itemView.findViewById<XUITextView>(R.id.checkView).visibility = if (propsList[position].check) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.propsDesc).setTextColor(if (propsList[position].check) 0xFFFF6793.toInt() else 0xFF999999.toInt())
        // The listener uses the position captured at bind time; setPropsList redraws every row, so
        // each listener is reinstalled after the list is replaced.
        holder.itemView.setOnClickListener {
            onPropsSelected?.invoke(propsList[position].propsId, propsList[position].propsDesc)
            // Compares by propsId rather than by index, so any other entries sharing the clicked
            // id are checked too.
            propsList.forEach {
                it.check = (propsList[position].propsId == it.propsId)
            }
            // A range change with a payload lets RecyclerView rebind with payloads, which lands in
            // updateCheckState instead of a full rebind of icon and text.
            notifyItemRangeChanged(0, itemCount, "refreshCheck")
        }
    }

    fun updateCheckState(holder: RoomPkMVPPrivilegeHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind; the base implementation forwards to the
        // two-argument onBindViewHolder and so to bindHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        if (position < 0 || propsList.size <= position) return
        holder.itemView.findViewById<XUITextView>(R.id.checkView).visibility = if (propsList[position].check) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.propsDesc).setTextColor(if (propsList[position].check) 0xFFFF6793.toInt() else 0xFF999999.toInt())
    }

    override fun getItemCount(): Int {
        return propsList.size
    }

    /**
     * Copies the entries into the adapter's own list; the models themselves are shared, so the
     * check flags set on click are visible to the caller.
     */
    fun setPropsList(datas: List<RoomPkMVPPrivilegePropsModel>) {
        propsList.clear()
        propsList.addAll(datas)
        notifyDataSetChanged()
    }

    inner class RoomPkMVPPrivilegeHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
