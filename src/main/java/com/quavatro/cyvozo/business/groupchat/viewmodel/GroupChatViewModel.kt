/*
 * Drives a single group chat screen: it loads the group's info, joins the room and pages in
 * history, then keeps the session alive while the screen is open. The UI observes the LiveData
 * fields. Every message change goes through GroupChatMessageCache, whose listener posts the full
 * list to messages. Outgoing text and images are added to the cache first and then sent through
 * the GroupChatRequest session; their status is updated as upload and send results arrive. Server
 * events arrive through the GroupChatListener callbacks. enterGroup must run before the other
 * calls, and release tears everything down in a fixed order.
 */
package com.quavatro.cyvozo.business.groupchat.viewmodel

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galleza.android.network.ApiException
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatContent
import com.quavatro.cyvozo.business.groupchat.bean.GroupChatMsgType
import com.quavatro.cyvozo.business.groupchat.bean.GroupInfoBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupMsgLocalStatus
import com.quavatro.cyvozo.business.groupchat.bean.GroupOnlineInfo
import com.quavatro.cyvozo.business.groupchat.cache.GroupChatMessageCache
import com.quavatro.cyvozo.business.groupchat.conn.GroupChatListener
import com.quavatro.cyvozo.business.groupchat.conn.GroupChatMsgListener
import com.quavatro.cyvozo.business.groupchat.conn.GroupChatRequest
import com.quavatro.cyvozo.business.groupchat.repo.GroupChatRepository
import com.quavatro.cyvozo.mechanism.image.BitmapUtils
import com.quavatro.cyvozo.business.imchat.upload.ChatUploader
import com.quavatro.cyvozo.business.request.params.ExtraParams
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.utils.classTag
import com.quavatro.cyvozo.utils.launchWithTry
import com.quavatro.cyvozo.utils.showToast
import io.reactivex.functions.Consumer
import kotlinx.coroutines.launch
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GroupChatViewModel : ViewModel(), GroupChatListener {

    /**
     * Null means the last group info request failed or threw; onGroupUpdated only overwrites it on
     * success.
     */
    val groupInfo = MutableLiveData<GroupInfoBean?>()
    val onlineInfo = MutableLiveData<GroupOnlineInfo>()
    val messages = MutableLiveData<List<GroupChatBean>>()
    val onlineCount = MutableLiveData<Int>()
    val joined = MutableLiveData<Boolean>()
    val noJoin = MutableLiveData<Boolean>()
    val lastVersionId = MutableLiveData<Long>()
    val notice = MutableLiveData<String?>()
    val reason = MutableLiveData<String>()

    private val mainHandler = Handler(Looper.getMainLooper())
    var groupId = 0
        private set

    private var session: GroupChatRequest? = null
    private var sender: GroupChatMsgListener? = null

    /**
     * Paging cursor for history: it is 0 for the first page, then takes the value the server
     * returns, and release resets it to 0.
     */
    private var nextVersionId = 0L
    var hasMore = false

    private var pollSubscription: Subscription? = null

    /**
     * Seeded from the clock so local message ids keep rising across sessions. Each send
     * pre-increments it, so a seed of 1000 gives 1001 to the first message.
     */
    private var localMessageId = System.currentTimeMillis()

    fun enterGroup(groupId: Int) {
        this.groupId = groupId
        // Any later change to the cache posts the whole message list through newMsg.
        GroupChatMessageCache.setListener(::newMsg)
        launchWithTry(whenTry = {
            val result = GroupChatRepository.getGroupInfo(groupId)
            if (!result.success()) {
                AppLogger.w(classTag, "获取群信息失败，code${result.code},message${result.message}")
                groupInfo.value = null
            } else {
                groupInfo.value = result.data
                // If groupProfile or its slot is null, the session is created with slot 1.
                session = GroupChatRequest(groupId, result.data?.groupProfile?.slot ?: 1)
                sender = GroupChatMsgListener(this@GroupChatViewModel,groupId)
                session?.enterRoom()
                // Passing true starts polling once the first history page loads successfully.
                syncHistoryMsg(true)
            }
        }, whenCatch = {
            groupInfo.value = null
            AppLogger.w(classTag, "获取群信息失败，exception:${it.message}")
        })
    }

    fun syncHistoryMsg(startLooper: Boolean = false) {
        launchWithTry(whenTry = {
            val historyMsgRef = GroupChatRepository.getGroupChatHistory(groupId, nextVersionId, 100)
            if (!historyMsgRef.success()) {
                AppLogger.w(classTag, "获取群历史聊天消息失败，code${historyMsgRef.code},message${historyMsgRef.message}")
            } else {
                val page = historyMsgRef.data
                nextVersionId = page.nextVersionId
                hasMore = page.hasMore()
                // History pages are passed to prependMessages, while sends and published messages
                // use addMessage.
                GroupChatMessageCache.prependMessages(page.msgs)
                // This guard keeps repeated history loads from restarting the timer. If the first
                // load fails, polling never starts.
                if (startLooper && pollSubscription == null) {
                    startPolling()
                }
            }
        }, whenCatch = {
            AppLogger.w(classTag, "获取群历史聊天消息失败，exception:${it.message}")
        })
    }

    fun sendLocalImage(localPath: String) {
        // This local shadows the paging cursor. It only serves as this message's versionId, which
        // later status callbacks and resends use.
        val nextVersionId = ++localMessageId
        val size = BitmapUtils.getImageSize(localPath)
        val bean = GroupChatBean.createImageMessage(localPath,size[0], size[1], nextVersionId)
        GroupChatMessageCache.addMessage(bean)
        // The upload gets a copy of the cached bean. URL and status changes reach the cache only
        // through updateMessage.
        uploadImageAndSend(localPath, bean.copy())
    }

    fun sendText(content: String, toUid: Int = 0, toUidList: MutableList<Int> = mutableListOf()) {
        val nextVersionId = ++localMessageId
        // The message is cached before it is sent, so it appears in the list even if session is
        // still null.
        GroupChatMessageCache.addMessage(GroupChatBean.createTextMessage(content, nextVersionId))
        session?.sendChatMsg(
            GroupChatMsgType.TEXT, GroupChatContent.createTextContent(content), nextVersionId, toUid, toUidList
        )
    }

    // Sends a keep-alive on every tick and refreshes the online info on every second tick.
    private fun startPolling() {
        pollSubscription?.unsubscribe()
        // Trace: tick 0 has first=1, so it sets 0 and fetches. Tick 1 has first=0, so it sets 1
        // and returns. Tick 2 fetches again. Online info is therefore refreshed immediately and
        // then every 10 seconds.
        var first = 1
        pollSubscription = Observable.interval(0, 5, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe {
                sendKeepAlive()
                if (first < 1) {
                    first++
                    return@subscribe
                }
                first = 0
                fetchOnlineInfo(groupId)
            }
    }

    /**
     * Stateless error handler shared by every online info request. It only logs.
     */
    private object GroupLiveStatusErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            AppLogger.e("reqGroupLiveStatus exception:" + throwable?.message)
        }
    }

    /**
     * Resends an existing bean. Beans without content, and types other than TEXT or IMAGE, are
     * ignored. The text path sends no toUid or toUidList.
     */
    fun sendMessage(groupChatBean: GroupChatBean) {
        val content = groupChatBean.chatContent ?: return
        if (groupChatBean.msgType == GroupChatMsgType.TEXT.value) {
            groupChatBean.msgLocalStatus = GroupMsgLocalStatus.SENDING.value
            GroupChatMessageCache.updateMessage(groupChatBean)
            session?.sendChatMsg(
                GroupChatMsgType.TEXT,
                chatContent = content,
                versionId = groupChatBean.versionId)
        } else if (groupChatBean.msgType == GroupChatMsgType.IMAGE.value) {
           content.imageContent?.let { it ->
               if (it.url.isEmpty()) {
                   uploadImageAndSend(it.localPath, groupChatBean)
               } else {
                   groupChatBean.msgLocalStatus = GroupMsgLocalStatus.SENDING.value
                   GroupChatMessageCache.updateMessage(groupChatBean)
                   session?.sendChatMsg(
                       GroupChatMsgType.IMAGE, chatContent = content, versionId = groupChatBean.versionId)
               }
           }
        }
    }

    private fun uploadImageAndSend(localPath: String, bean: GroupChatBean) {
        val extraParams = ExtraParams(localPath)
        // With no content the method returns without changing the bean's status.
        bean.chatContent ?: return
        // The map runs on the upload's thread. A null response or an empty url throws ApiException
        // 1000, which sends control to the error callback below.
        ChatUploader.getInstance().uploadImage(extraParams)
            .map { rspUpLoad ->
                rspUpLoad?.let {
                    val url = ChatUploader.getInstance().getUploadedUrl(it)
                    if (url.isNullOrEmpty()) {
                        throw ApiException(1000,"图片上传失败,url is isNullOrEmpty")
                    }
                    url
                } ?: run {
                    Log.d(classTag, "call: uploadImage failed ")
                    throw ApiException(1000, "图片上传失败,rspUpLoad is null")
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs on the main thread. The bean is set to SENDING and cached before the
                // session send, so a later status callback for this versionId overrides it.
                bean.chatContent?.imageContent?.url = it
                bean.msgLocalStatus = GroupMsgLocalStatus.SENDING.value
                GroupChatMessageCache.updateMessage(bean)
                bean.chatContent?.let {
                    session?.sendChatMsg(
                        GroupChatMsgType.IMAGE, chatContent = it, versionId = bean.versionId)
                }
            },{
                // Any upload or mapping error marks the message FAIL, so sendMessage can retry it.
                bean.msgLocalStatus = GroupMsgLocalStatus.FAIL.value
                GroupChatMessageCache.updateMessage(bean)
                AppLogger.w(classTag, "上传图片失败:" + it.message)
            })
    }

    private fun sendKeepAlive() {
        // Reports the newest cached message id. Success is ignored and errors are only logged.
        GroupChatRepository
            .keepAlive(groupId, GroupChatMessageCache.getLastMsgId())
            .subscribe({}, { AppLogger.w(classTag, "keepAlive exception:" + it.message) })
    }

    private fun fetchOnlineInfo(groupId: Int) {
        GroupChatRepository.getGroupLiveStatus(groupId)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ onlineInfo.value = it.data }, GroupLiveStatusErrorHandler)
    }

    fun fetchUserPermission(checkPermission: Boolean) {
        val uid = UserManager.ins().userId()
        GroupChatRepository.getUserGroupPermission(groupId, uid)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                // This only ever sets noJoin to true; onMsgRemoved is what posts false.
                if (checkPermission && it.data.isNoJoin()) {
                    noJoin.value = true
                }
            }, UserPermissionErrorHandler)
    }

    private object UserPermissionErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            AppLogger.e("reqUserGroupPermission exception:" + throwable?.message)
        }
    }

    /**
     * Callbacks use postValue, so they can be delivered from any thread.
     */
    override fun onForbidden(lockTime: Int) {
        onlineCount.postValue(lockTime)
    }

    override fun onForbidCancelled() {
        joined.postValue(true)
    }

    override fun onMsgReferred(msgId: Long) {
        lastVersionId.postValue(msgId)
    }

    override fun onMsgRemoved() {
        noJoin.postValue(false)
    }

    override fun onEnterFailed(errMsg: String?) {
        notice.postValue(errMsg)
    }

    override fun onUserBanned(reason: String) {
        this.reason.postValue(reason)
    }

    override fun onTextReceived(content: String) {
       // viewModelScope dispatches on the main thread, where the toast must be shown.
       viewModelScope.launch {
           content.showToast()
       }
    }

    override fun onChatMsgReceived(message: GroupChatBean) {
        // Incoming messages go through updateMessage rather than addMessage.
        GroupChatMessageCache.updateMessage(message)
    }

    override fun onMsgStatusChanged(versionId: Long, status: GroupMsgLocalStatus) {
        GroupChatMessageCache.updateLocalStatus(versionId, status)
    }

    override fun onUserCleared(uid: Int) {
        GroupChatMessageCache.removeMessagesByOwner(uid)
    }

    override fun onMsgDeleted(msgId: Long) {
        GroupChatMessageCache.markMessageDeleted(msgId)
    }

    override fun onMsgPublished(message: GroupChatBean) {
       GroupChatMessageCache.addMessage(message)
    }

    override fun onGroupUpdated() {
        // Refreshes only the group info; the session, slot and polling are left as they are.
        launchWithTry(whenTry = {
            val result = GroupChatRepository.getGroupInfo(groupId)
            if (!result.success()) {
                AppLogger.w(classTag, "updateGroupInfo,获取群信息失败，code${result.code},message${result.message}")
            } else {
                groupInfo.value = result.data
            }
        }, whenCatch = {
            AppLogger.w(classTag, "获取群信息失败，exception:${it.message}")
        })
    }

    private fun newMsg(messages: List<GroupChatBean>) {
        // Uses postValue because the cache may notify from a background thread.
        this.messages.postValue(messages)
    }

    fun release() {
        // The final keep-alive is sent before leaving the room, while the session still exists.
        // The cache is cleared last, so the final keep-alive still reads the last message id;
        // getLastMsgId is read when sendKeepAlive runs. hasMore and groupId keep their values
        // after release.
        sendKeepAlive()
        session?.leaveRoom()
        pollSubscription?.unsubscribe()
        pollSubscription = null
        session?.quitGroup()
        sender?.unregister()
        GroupChatMessageCache.clear()
        nextVersionId = 0
    }
}
