/*
 * Shows room labels with a name, an expiry line and a check mark, and reports a tapped label to
 * one listener; the item with id 0 shows a fixed "no label" text.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.audio.audience.ui.colorCache
import com.quavatro.cyvozo.business.audio.audience.ui.createColorDrawable
import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomLabelModel

/**
 * 房间标签列表：id 为 0 的一项是“不使用标签”；payload "updateCheck" 只刷新选中状态
 */
class RoomLabelAdapter : RecyclerView.Adapter<RoomLabelAdapter.LabelHolder>() {

    /**
     * Filled directly by the owner, who must then notify the adapter itself.
     */
    val items = ArrayList<RoomLabelModel>()

    private var onItemClick: ((RoomLabelModel) -> Unit)? = null

    fun setOnItemClick(listener: (RoomLabelModel) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelHolder =
        LabelHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_room_label, parent, false))

    override fun onBindViewHolder(holder: LabelHolder, position: Int) {
        val model = items[position]
        if (model.id == 0) {
            holder.name.setText(R.string.audio3_room_label_none)
            // Cleared because a recycled view may still carry the gradient of an earlier label.
            holder.name.background = null
        } else {
            holder.name.text = model.labelName
            // A cached drawable is used when the cache exists and holds the color string;
            // otherwise a new drawable is built.
            holder.name.background = if (model.gradientColor.isEmpty()) null
            else colorCache?.get(model.gradientColor) ?: createColorDrawable(model.gradientColor)
        }
        // Reset to empty for labels without expiry, so a recycled row shows no stale date.
        holder.expire.text = if (model.expireTime.isEmpty()) ""
        else holder.itemView.context.getString(R.string.audio3_room_label_expire, model.expireTime)
        bindCheck(holder, model)
        holder.itemView.setOnClickListener {
            // Read at click time, as the row may have moved since binding; NO_POSITION means it is
            // being removed or not yet laid out.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                onItemClick?.invoke(items[pos])
            }
        }
    }

    override fun onBindViewHolder(holder: LabelHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains("updateCheck")) {
            bindCheck(holder, items[position])
        } else {
            // Any other payload, or none, takes the full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    private fun bindCheck(holder: LabelHolder, model: RoomLabelModel) {
        // INVISIBLE rather than GONE, so the row keeps the mark's space whether checked or not.
        holder.check.visibility = if (model.select) View.VISIBLE else View.INVISIBLE
    }

    class LabelHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_label_name)
        val expire: TextView = view.findViewById(R.id.tv_label_expire)
        val check: ImageView = view.findViewById(R.id.iv_label_check)
    }
}
