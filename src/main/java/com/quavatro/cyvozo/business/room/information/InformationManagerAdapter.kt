/*
 * Shows a room's managers in a RecyclerView, one row per entry of ManagerListModel.managers. Each
 * bind finds the manager's duty text by matching dutyId against the model's duties, then fills in
 * the nick, duty and online state. It also attaches a ChatButtonClickListener to the row's chat
 * button, which reports taps back through chatClickListener.
 */
package com.quavatro.cyvozo.business.room.information

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.room.entity.ManagerListModel

class InformationManagerAdapter(managerList: ManagerListModel, chatClickListener: ChatClickCallback) :
        RecyclerView.Adapter<InformationManagerAdapter.ManagerViewHolder>() {

    private val managerList = managerList

    internal val chatClickListener = chatClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManagerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.room_manager_list_item, parent, false)
        return ManagerViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null managers list counts as empty, giving zero rows.
        return managerList.managers?.size ?: 0
    }

    override fun onBindViewHolder(holder: ManagerViewHolder, position: Int) {
        val item = managerList.managers?.get(position)
        val nick = item?.user?.nick
        // Takes the first duty whose id equals the item's dutyId; a null item or no match leaves
        // the duty text null.
        val duty = managerList.duties?.find { item != null && it.id == item.dutyId }?.desc
        val userId = item?.user?.id
        holder.bindInfo(nick, duty, userId, item?.online)
        // Holders are recycled, so a row with no user id clears the listener instead of keeping
        // one set for an earlier position.
        userId?.let {
            holder.itemView.findViewById<LinearLayout>(R.id.chat_button).setOnClickListener(
                    ChatButtonClickListener(it, this, holder, position)
            )
        } ?: holder.itemView.findViewById<LinearLayout>(R.id.chat_button).setOnClickListener(null)
    }

    class ManagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindInfo(nick: String?, duty: String?, userId: Int?, online: Boolean?) {
            itemView.findViewById<TextView>(R.id.manager_nick).text = nick
            itemView.findViewById<TextView>(R.id.manager_duty).text = duty
            val onlineIcon = itemView.findViewById<TextView>(R.id.online_status)
            // Only an explicit true shows the icon; false or null hides it with GONE, so it takes
            // no space.
            onlineIcon.visibility = if (online == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    interface ChatClickCallback {
        fun onChatClick(userId : Int, position : Int)
    }
}
