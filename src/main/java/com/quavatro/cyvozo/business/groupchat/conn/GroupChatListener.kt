/*
 * Declares callbacks for group chat events. Each has an empty default body, so an implementer
 * overrides only the events it needs. GroupChatMsgListener calls them as it parses incoming
 * messages.
 */
package com.quavatro.cyvozo.business.groupchat.conn

import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupMsgLocalStatus

interface GroupChatListener {
    fun onTextReceived(content: String) {

    }

    fun onMsgPublished(message: GroupChatBean) {

    }

    fun onEnterFailed(reason: String?) {

    }

    fun onForbidden(time: Int) {

    }

    fun onForbidCancelled() {

    }

    fun onMsgReferred(msgId: Long) {

    }

    fun onMsgRemoved() {

    }

    fun onUserBanned(reason: String) {

    }

    fun onUserCleared(uid: Int) {

    }

    fun onMsgDeleted(msgId: Long) {

    }

    fun onChatMsgReceived(message: GroupChatBean) {

    }

    fun onGroupUpdated() {

    }

    /**
     * msgId here is the version_id the client sent with the chat request, not a server message id.
     */
    fun onMsgStatusChanged(msgId: Long, status: GroupMsgLocalStatus) {
    }
}
