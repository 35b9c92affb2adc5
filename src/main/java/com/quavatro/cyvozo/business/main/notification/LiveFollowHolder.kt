/*
 * Binds one user row, showing the avatar, nickname, an ID line and a toggle for that user's
 * notification switch. When the user flips the toggle, the change goes to the
 * OnSwitchChangeListener along with the row's position and item.
 */
package com.quavatro.cyvozo.business.main.notification

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ToggleButton

import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.main.notification.model.NotifyUser

class LiveFollowHolder(
        itemView: View,
        var mOnItemClickListener: OnSwitchChangeListener?
) : BaseRecycleViewHolder<NotifyUser>(itemView) {
    private val headView = findView(R.id.notify_fans_item_head) as SimpleDraweeView?
    private val nameView = findView(R.id.notify_fans_item_name) as TextView?
    private val idView = findView(R.id.notify_fans_item_id) as TextView?
    private val switchView = findView(R.id.notify_fans_item_switch) as ToggleButton?

    override fun bindData(item: NotifyUser?, position: Int) {
        headView?.setImageURI(item?.user?.portrait)
        nameView?.text = item?.user?.nick
        idView?.text = "ID:${item?.user?.id}"
        // Detach the listener first so setting the state doesn't fire a change event
        switchView?.setOnCheckedChangeListener(null)
        // Only the value 1 shows as on, and any other value shows as off.
        switchView?.isChecked = item?.switch == 1
        switchView?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The position and item are captured at bind time, and rebinding replaces this
                // listener, so an event reports the row from the latest bind; a null listener
                // drops the event.
                mOnItemClickListener?.onSwitchChanged(position, item, isChecked)
            }
        })
    }
}
