/*
 * Shows garage vehicles as rows in one of two modes chosen at construction. Expiry mode shows the
 * expiry text and a selection mark; the other mode shows the remaining duration and a count. The
 * adapter copies the given list and takes selectedIndex from the vehicles flagged as selected.
 * Each bind wires row and preview clicks to the listener, and in expiry mode a row click also
 * moves the selection and redraws all rows.
 */
package com.quavatro.cyvozo.user.privilege.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.user.privilege.bean.VehicleGarageItem

class PageListAdapter(private val expiryMode:Boolean, items:MutableList<VehicleGarageItem>, private val listener:VehicleItemListener?) : RecyclerView.Adapter<ItemViewHolder>() {
    val items = mutableListOf<VehicleGarageItem>()
    var selectedIndex = -1
    init {
        this.items.addAll(items)
        // If several vehicles are flagged as selected, the last one wins; if none are,
        // selectedIndex stays -1 and no row is marked.
        for (i in this.items.indices){
            if(this.items[i].vehicle.isSelected) selectedIndex = i
        }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.vehicle_page_list_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return createHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun bindHolder(holder: ItemViewHolder, i: Int) {
        val item = items[i]
        holder.itemView.findViewById<TextView>(R.id.name).text = item.vehicle.name
        // An id of -1 is drawn as an empty slot, with a placeholder icon, no image and no preview
        // button.
        if(item.vehicle.id == -1){
            holder.itemView.findViewById<ImageView>(R.id.empty_icon).visibility = View.VISIBLE
            holder.itemView.findViewById<SimpleDraweeView>(R.id.res_icon).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.preview_button).visibility = View.GONE
        }else{
            // Visibility is set in both branches so a recycled holder does not keep the state of
            // its previous row.
            holder.itemView.findViewById<TextView>(R.id.preview_button).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.empty_icon).visibility = View.GONE
            holder.itemView.findViewById<SimpleDraweeView>(R.id.res_icon).visibility = View.VISIBLE
            holder.itemView.findViewById<SimpleDraweeView>(R.id.res_icon).setImageURI(item.vehicle.iconUrl)
        }
        if(expiryMode){
            holder.itemView.findViewById<TextView>(R.id.res_count).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.expiry_date).text = item.vehicle.expireTime
            // Only the row at selectedIndex shows the mark, and with -1 no row does.
            if(i == selectedIndex){
                holder.itemView.findViewById<Group>(R.id.selected_mark).visibility = View.VISIBLE
            }else{
                holder.itemView.findViewById<Group>(R.id.selected_mark).visibility = View.GONE
            }
            holder.itemView.findViewById<ImageView>(R.id.icon_expire).visibility = View.GONE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.icon_expire).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.res_count).visibility = View.VISIBLE
            holder.itemView.findViewById<Group>(R.id.selected_mark).visibility = View.GONE
            // Duration is in seconds here, so 7200 becomes 7,200,000 ms and the label reads 2
            // hours.
            holder.itemView.findViewById<TextView>(R.id.expiry_date).text = DurationFormatter.formatDuration(item.vehicle.duration * 1000L)
            holder.itemView.findViewById<TextView>(R.id.res_count).text = item.count.toString()
        }
        // With a null listener, neither click handler is set.
        listener?.let {listener->
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View) {
                    if (ClickUtils.isFastClick(v))return
                    // isSelect is true when the tapped row differs from the current selection; for
                    // example, with selectedIndex 2, a tap on row 0 gives true.
                    listener.onItemSelected(item,selectedIndex != i)
                    if(expiryMode){
                        // Only expiry mode moves the selection, and the full redraw moves the mark
                        // from the old row to the new one.
                        selectedIndex = i
                        notifyDataSetChanged()
                    }
                }
            })
            holder.itemView.findViewById<TextView>(R.id.preview_button).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View) {
                    if(ClickUtils.isFastClick(v)) return
                    listener.onItemClick(item)
                }
            })
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        bindHolder(holder, position)
    }
}
