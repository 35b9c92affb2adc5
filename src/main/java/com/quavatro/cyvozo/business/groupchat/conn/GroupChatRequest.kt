/*
 * Sends group chat requests for one live room and group over the connection. Construction
 * subscribes the current user to the group and starts a sync that retries until it succeeds.
 * quitGroup undoes the subscription and releases the sender. Every request is built on the same
 * envelope from buildRequest and sent with one shared callback that only logs. The actual results
 * come back through GroupChatMsgListener, matched on ev and liveid.
 */
package com.quavatro.cyvozo.business.groupchat.conn

import com.wellara.conn.core.sync.SyncCallback
import com.wellara.conn.core.uint.UInt16
import com.wellara.conn.core.uint.UInt64
import com.wellara.conn.extend.request.RequestBuilder
import com.wellara.conn.extend.request.RequestCallback
import com.wellara.conn.extend.request.RequestSender
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatContent
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatMsgType
import com.quavatro.cyvozo.conn.MessageCmd
import com.quavatro.cyvozo.conn.InkeSaManager
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.utils.classTag
import com.quavatro.cyvozo.utils.toJson
import org.json.JSONObject
import rx.Observable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class GroupChatRequest(private val liveId: Int, private val groupId: Int) : RequestSender() {
    private val sendCallback = GroupChatSendCallback()

    init {
        joinGroup()
    }

    fun joinGroup() {
        val userManager = UserManager.ins()
        val userId = UInt64.of(userManager.uid.toLong())
        // quitGroup passes the same liveId string, groupId and 1 to unSubscribe.
        InkeSaManager.subscribe(userId, liveId.toString(), groupId, 1)
        syncWithRetry(0)
    }

    fun quitGroup() {
        InkeSaManager.unSubscribe(liveId.toString(), groupId, 1)
        release()
    }

    // On failure the sync is retried after 200 ms
    private fun syncWithRetry(retryTimes: Int) {
        // retryTimes only feeds the log line. No limit is set, so a failing sync keeps being
        // rescheduled.
        InkeSaManager.getConn().sync(object : SyncCallback {
            override fun onSuccess() {
                AppLogger.log(classTag(this), "sa sync success")
            }

            override fun onFail(code: Int, error: Throwable?) {
                // The timer runs the next attempt on the computation scheduler rather than on the
                // caller's thread.
                Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(rx.schedulers.Schedulers.computation()).subscribe {
                    syncWithRetry(retryTimes + 1)
                }
                AppLogger.log(classTag(this), "sa sync fail, retry times:$retryTimes")
            }
        })
    }

    private fun sendCmd(cmd: UInt16, json: JSONObject) {
        AppLogger.log(classTag(this), "group chat send cmd:$cmd, json:$json")
        // sendCallback receives the send result only to log it, so callers get no success or
        // failure signal from this method.
        send(RequestBuilder.create(cmd, json).callback(sendCallback).build())
    }

    /**
     * versionId is sent as version_id and returned in the c.cg.ch reply, where a failure maps it
     * to GroupMsgLocalStatus.FAIL. audit defaults to 0 and the recipient list to empty.
     */
    fun sendChatMsg(msgType: GroupChatMsgType, chatContent: GroupChatContent, versionId: Long, audit: Int = 0, toUidList: List<Int> = ArrayList()) {
        val json = buildRequest("c.cg.ch")
        json.put("msg_type", msgType.value)
        json.put("audit", audit)
        json.put("to_uid", toUidList.toJson())
        json.put("version_id", versionId)
        json.put("content", chatContent.toJson())
        sendCmd(MessageCmd.CHAT, json)
    }

    fun enterRoom() {
        sendCmd(MessageCmd.JOIN_ROOM, buildRequest("c.cg.jr"))
    }

    fun leaveRoom() {
        sendCmd(MessageCmd.LEAVE_ROOM, buildRequest("c.cg.lr"))
    }

    /**
     * The uid is read on each call, so requests follow the current user. liveid is sent as a
     * string.
     */
    fun buildRequest(ev: String): JSONObject {
        val json = JSONObject()
        val body = JSONObject()
        body.put("ev", ev)
        json.put("b", body)
        json.put("userid", UserManager.ins().uid)
        json.put("liveid", liveId.toString())
        return json
    }

    class GroupChatSendCallback : RequestCallback {
        override fun onSuccess(msg: JSONObject?) {
            AppLogger.log(classTag(this), "send success response:$msg")
        }

        override fun onFail(code: Int, error: Throwable?) {
            AppLogger.log(classTag(this), "send fail: code:$code, message:${error?.message}")
        }
    }
}
