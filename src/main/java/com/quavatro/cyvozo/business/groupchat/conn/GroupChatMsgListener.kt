/*
 * Filters incoming connection messages down to one live room and turns them into GroupChatListener
 * callbacks. Building the listener registers it with the shared ConnClient, and it keeps receiving
 * messages until unregister is called. onNewMsg dispatches on the body's ev field. Chat and join
 * replies are handled directly, while "s.m" pushes go to handleChatGroupEvent, which dispatches
 * again on the tp field. A null listener makes every callback a no-op.
 */
package com.quavatro.cyvozo.business.groupchat.conn

import com.wellara.conn.ConnClient
import com.wellara.conn.core.listener.NewMsgListener
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupMsgLocalStatus
import com.quavatro.cyvozo.json.GsonUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.utils.classTag
import org.json.JSONObject

class GroupChatMsgListener(private val mListener: GroupChatListener?, private val mLiveId: Int) :
        NewMsgListener {

    init {
        register()
    }

    fun register() {
        ConnClient.getInstance().addMsgListener(this)
    }

    override fun onNewMsg(json: JSONObject?) {
        // Messages for other rooms are ignored. optInt yields 0 when liveid is missing, so such
        // messages pass only when mLiveId is 0.
        if (json != null && mLiveId == json.optInt("liveid")) {
            AppLogger.log(classTag(this), json)
            val body = json.getJSONObject("b")
            val ev = body.optString("ev")
            val err = body.optInt("err")
            val content = body.optString("c")
            when (ev) {
                "s.m" -> {
                    // Only the first entry of ms is dispatched; any further entries are ignored.
                    val msgs = json.getJSONArray("ms")
                    if (msgs != null) {
                        val message = msgs.getJSONObject(0)
                        handleChatGroupEvent(message)
                    }
                }
                "c.cg.jr" -> {
                    // This is the reply to enterRoom's c.cg.jr request. A successful join is
                    // silent, and err falls back to 0 when absent.
                    if (err != 0) {
                        mListener?.onEnterFailed(content)
                    }
                }
                "c.cg.ch" -> {
                    // version_id echoes the value passed to GroupChatRequest.sendChatMsg, so the
                    // caller can update its pending local copy. The error path returns before msg
                    // is read.
                    val versionId = json.getLong("version_id")
                    if (err != 0) {
                        if (!content.isNullOrEmpty()) {
                            mListener?.onTextReceived(content)
                        }
                        mListener?.onMsgStatusChanged(versionId, GroupMsgLocalStatus.FAIL)
                        return
                    }
                    val msg = json.getString("msg")
                    val bean = GsonUtils.fromJson(msg, GroupChatBean::class.java)
                    bean?.versionId = versionId
                    // Server-confirmed messages are marked NORMAL before the listener sees them.
                    bean.msgLocalStatus = GroupMsgLocalStatus.NORMAL.value
                    mListener?.onChatMsgReceived(bean)
                }
                "c.t" -> {
                    if (!content.isNullOrEmpty()) {
                        mListener?.onTextReceived(content)
                    }
                }
            }
        }
    }

    private fun handleChatGroupEvent(msg: JSONObject) {
        // opt returns the raw value, so a missing or non-string tp matches no branch and the event
        // is dropped.
        val type = msg.opt("tp")
        when (type) {
            "chatgroup.pub" -> {
                val text = msg.optString("msg")
                val bean = GsonUtils.fromJson(text, GroupChatBean::class.java)
                bean.msgLocalStatus = GroupMsgLocalStatus.NORMAL.value
                mListener?.onMsgPublished(bean)
            }
            "chatgroup.forbid" -> {
                val time = msg.optInt("time")
                mListener?.onForbidden(time)
            }
            "chatgroup.cancelforbid" -> {
                mListener?.onForbidCancelled()
            }
            "chatgroup.ref" -> {
                val msgId = msg.optLong("msg_id")
                // optLong yields 0 for a missing id, so this check drops events without a usable
                // id. The uid and msg_id checks below work the same way.
                if (msgId > 0) {
                    mListener?.onMsgReferred(msgId)
                }
            }
            "chatgroup.remove" -> {
                mListener?.onMsgRemoved()
            }
            "chatgroup.ban" -> {
                val reason = msg.optString("reason")
                // optString yields an empty string when reason is missing, so such bans are not
                // reported.
                if (!reason.isNullOrEmpty()) {
                    mListener?.onUserBanned(reason)
                }
            }
            "chatgroup.clear" -> {
                val uid = msg.optInt("uid")
                if (uid > 0) {
                    mListener?.onUserCleared(uid)
                }
            }
            "chatgroup.delete" -> {
                val id = msg.optLong("msg_id")
                if (id > 0) {
                    mListener?.onMsgDeleted(id)
                }
            }
            "chatgroup.update" -> {
                mListener?.onGroupUpdated()
            }
        }
    }

    fun unregister() {
        ConnClient.getInstance().removeMsgListener(this)
    }

}
