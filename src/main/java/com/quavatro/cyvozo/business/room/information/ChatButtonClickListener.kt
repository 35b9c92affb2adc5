/*
 * Forwards a chat-button tap to the adapter's chatClickListener with this row's user id and
 * position, unless ClickUtils.isFastClick rejects the tap.
 */
package com.quavatro.cyvozo.business.room.information

import android.view.View

import com.quavatro.cyvozo.base.utils.android.ClickUtils

internal class ChatButtonClickListener(val userId: Int, val adapter: InformationManagerAdapter, val holder: InformationManagerAdapter.ManagerViewHolder
, val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick(v)) return
        adapter.chatClickListener.onChatClick(userId, position)
    }
}
