/*
 * Lists vehicle history records, one inflated row per record showing its icon, name, source
 * channel, time and a duration label. Rows are bound by index from an internal list that is filled
 * at construction and by addItems.
 */
package com.quavatro.cyvozo.user.privilege.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.user.privilege.bean.VehicleRecordItem

class HistoryAdapter(items: List<VehicleRecordItem>)
    : RecyclerView.Adapter<HistoryHolder>(){
    /**
     * A private copy, so later changes to the caller's list do not affect the rows.
     */
    private val items = mutableListOf<VehicleRecordItem>()

    init {
        this.items.addAll(items)
    }

    /**
     * Appends without any notify call, so new rows show only after the adapter is refreshed.
     */
    fun addItems(items:List<VehicleRecordItem>){
        this.items.addAll(items)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.history_list_item, parent, false)
        return HistoryHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
        return createHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun bindHolder(holder: HistoryHolder, i: Int) {
        val item = items[i]
        holder.itemView.findViewById<SimpleDraweeView>(R.id.icon_view).setImageURI(item.iconUrl)
        holder.itemView.findViewById<TextView>(R.id.name).text = item.name
        holder.itemView.findViewById<TextView>(R.id.channel).text = item.from
        holder.itemView.findViewById<TextView>(R.id.time).text = item.time
        // duration is in seconds, and multiplying by 1000L gives milliseconds in Long arithmetic.
        holder.itemView.findViewById<TextView>(R.id.expire_time).text = DurationFormatter.formatDuration(item.duration * 1000L)
    }

    override fun onBindViewHolder(holder: HistoryHolder, position: Int) {
        bindHolder(holder, position)
    }

}
