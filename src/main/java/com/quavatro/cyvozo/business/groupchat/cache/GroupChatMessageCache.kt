/*
 * Keeps one shared in-memory list of group messages and passes the whole list to a single listener
 * after most changes. addMessage appends at the end and prependMessages inserts at the front. Each
 * insert sets showDate when a message is more than 180 seconds from its neighbour. Updates replace
 * entries by index, mostly with copies, while lastFromSender tracks the sender of the last entry.
 */
package com.quavatro.cyvozo.business.groupchat.cache

import com.quavatro.cyvozo.business.groupchat.bean.GroupChatBean
import com.quavatro.cyvozo.business.groupchat.bean.GroupMsgLocalStatus
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.utils.classTag
import kotlin.math.abs

object GroupChatMessageCache {

    // 消息历史
    private var messages = mutableListOf<GroupChatBean>()          // 消息列表

    private var lastFromSender: Boolean = false                     // 最后一条消息是否是我发送的

    private var listener: ((messages: List<GroupChatBean>) -> Unit)? = null    // 消息更新监听

    /**
     * Returns 0 when the list is empty, otherwise the msgId of the last entry.
     */
    fun getLastMsgId(): Long {
        if (messages.isEmpty()) {
            return 0L
        }
        return messages.last().msgId
    }

    /**
     * 设置消息变化监听器，用于在消息数据发生变化时通知外部
     */
    fun setListener(listener: ((messages: List<GroupChatBean>) -> Unit)?) {
        this.listener = listener
    }

    /**
     * 更新最后一条消息是否来自发送者的状态
     */
    fun setLastFromSender(isSender: Boolean) {
        lastFromSender = isSender
    }

    /**
     * 获取最后一条消息是否来自发送者的状态
     */
    fun isLastFromSender(): Boolean {
        return lastFromSender
    }

    /**
     * 添加单条消息到消息列表末尾，并自动更新显示标记
     */
    fun addMessage(message: GroupChatBean) {
        // 过滤已删除的消息
        if (message.isDelete()) {
            AppLogger.log(classTag(), "message is delete:${message}")
            return
        }

        // 添加过滤后的消息
        message.showDate = if (messages.isNotEmpty()) isTimeGapExceeded(
            messages.last().createTime, message.createTime
        ) else true
        // showDate, set just above, is always true for the first message in an empty list. Later
        // messages compare against the current last entry: 1000 then 1181 is a 181 s gap and shows
        // the time, while 1180 does not.
        messages.add(message)

        // 更新发送者标记
        lastFromSender = message.isSelfSender()

        // 通知监听器
        notifyListener()
    }

    /**
     * 批量添加消息到列表开头
     */
    fun prependMessages(messages: List<GroupChatBean>) {
        if (messages.isEmpty()) {
            return
        }

        // 过滤已删除的消息
        val filteredMessages = messages.filter {
            val isDeleted = it.isDelete()
            if (isDeleted) {
                AppLogger.log(classTag(), "message is delete:${it}")
            }
            return@filter !isDeleted
        }
        // If every message in the batch is deleted, the list stays as it was and the listener is
        // not called.
        if (filteredMessages.isEmpty()) {
            return
        }

        // 将列表的第一个元素标记为true
        filteredMessages.first().showDate = true

        // 重新计算现有第一条消息是否显示时间
        if (this.messages.isNotEmpty()) {
            // The current head is replaced by a copy with a recomputed showDate. For example, a
            // head at 5000 and a last prepended message at 4900 are 100 s apart, so the old head
            // stops showing its time.
            val firstMessage = this.messages.first().copy()

            // 与新插入的最后一条消息比较时间
            firstMessage.showDate =
                isTimeGapExceeded(
                    this.messages.first().createTime, filteredMessages.last().createTime
                )

            // 替换
            this.messages[0] = firstMessage
        }

        // 从第二个元素开始遍历, 比较与前一个元素的时间间隔是否超过3分钟
        for (i in 1 until filteredMessages.size) {
            // Each message after the first in the batch compares with the one before it, in the
            // order the batch was given.
            val current = filteredMessages[i]

            // 与前一个元素比较时间
            current.showDate = isTimeGapExceeded(
                filteredMessages[i - 1].createTime, current.createTime
            )
        }

        // 添加过滤后的消息
        this.messages.addAll(0, filteredMessages)

        // 通知监听器
        notifyListener()
    }

    /**
     * 更新已存在的消息
     */
    fun updateMessage(newMsg: GroupChatBean) {
        // 处理删除标记
        if (newMsg.isDelete()) {
            // A deleted update removes the last matching entry, and the listener is called even
            // when nothing matched.
            val newMsgIndex = messages.indexOfLast { newMsg.isSame(it) }
            if (newMsgIndex >= 0) {
                messages.removeAt(newMsgIndex)
            }

            // 通知监听器
            notifyListener()
            return
        }

        // 更新消息内容
        for (i in messages.indices) {
            val oldMsg = messages[i]

            if (newMsg.isSame(oldMsg)) {
                // 失败消息不覆盖已正常发送的消息
                if (newMsg.msgLocalStatus == GroupMsgLocalStatus.FAIL.value && oldMsg.msgLocalStatus == GroupMsgLocalStatus.NORMAL.value) {
                    // A FAIL update over an entry that is already NORMAL is dropped without
                    // notifying.
                    return
                }

                // The replacement keeps the old showDate, and the break means only the first match
                // is replaced.
                newMsg.showDate = oldMsg.showDate
                messages[i] = newMsg

                // 更新消息状态
                if (i == messages.lastIndex) lastFromSender = newMsg.isSelfSender()

                // 通知监听器
                notifyListener()

                break
            }
        }
    }

    /**
     * 更新消息状态
     */
    fun updateLocalStatus(versionId: Long, msgLocalStatus: GroupMsgLocalStatus) {
        // Entries are matched by versionId here rather than msgId, and only the first match is
        // changed.
        val index = messages.indexOfFirst { it.versionId == versionId }
        if (index >= 0) {
            val oldMsg = messages[index]
            val newMsg = oldMsg.copy()
            newMsg.msgLocalStatus = msgLocalStatus.value
            messages[index] = newMsg

            // 更新消息状态
            if (index == messages.lastIndex) lastFromSender = oldMsg.isSelfSender()

            // 通知监听器
            notifyListener()
        }
    }

    /**
     * 清除指定用户ID的所有消息
     */
    fun removeMessagesByOwner(userId: Int) {
        // The list is replaced with a new one, and entries with a null ownerUser are kept.
        messages = messages.filter { it.ownerUser?.id != userId }.toMutableList()
        notifyListener()
    }

    /**
     * 标记指定ID的消息为已删除
     */
    fun markMessageDeleted(msgId: Long) {
        val index = messages.indexOfFirst { it.msgId == msgId }
        if (index >= 0) {
            val newMsg = messages[index].copy()
            // Unlike updateMessage, the entry stays in the list, as a copy with deleteFlag set to
            // 2.
            newMsg.deleteFlag = 2
            messages[index] = newMsg
            notifyListener()
        }
    }

    /**
     * 通知消息列表更新到监听器
     */
    private fun notifyListener() {
        // The listener gets the live mutable list rather than a snapshot, and getMessages returns
        // it the same way.
        listener?.invoke(messages)
    }

    /**
     * 获取所有消息
     */
    fun getMessages(): List<GroupChatBean> {
        return messages
    }

    /**
     * 判断两个时间戳之间的差值是否超过3分钟（180秒）
     */
    private fun isTimeGapExceeded(previousTimestamp: Long, currentTimestamp: Long): Boolean {
        val oneMinutes = 3 * 60
        // Both values are in seconds, and a gap of exactly 180 does not count as exceeded.
        val diffMills = abs(currentTimestamp - previousTimestamp) // 处理可能的顺序错乱

        val isExceeded = diffMills > oneMinutes
        return isExceeded
    }

    /**
     * 清空缓存
     */
    fun clear() {
        messages.clear()
        lastFromSender = false
        // The listener is dropped too, so setListener has to be called again after clear.
        listener = null
    }
}
