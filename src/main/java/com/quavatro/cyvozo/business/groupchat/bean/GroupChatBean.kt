/*
 * Represents one group chat message that Gson maps from server JSON, plus client-only fields for
 * the local send or upload status, date visibility and versionId. The factories build outgoing
 * text and image messages for the current user. equals and hashCode compare the nested content and
 * owner through their JSON strings. isSame matches two messages by the server msgId when both have
 * one, and by versionId otherwise.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.utils.toJson
import java.util.Objects

data class GroupChatBean(
        @SerializedName("msg_id") val msgId: Long = 0L,
        @SerializedName("owner_id") val ownerId: Int = 0,
        @SerializedName("live_id") val liveId: Int = 0,
        @SerializedName("type") val msgType: Int, @SerializedName("content") var chatContent: GroupChatContent?,
        @SerializedName("is_sender") val isSender: Int = 0,
        @SerializedName("delete_flag") var deleteFlag: Int = 0,
        @SerializedName("create_time") val createTime: Long = 0L,
        @SerializedName("owner_user") val ownerUser: UserModel? = null,
        var msgLocalStatus: Int = GroupMsgLocalStatus.NORMAL.value,
        var showDate: Boolean = false, // 是否显示时间
        var versionId: Long = 0L
) : ProguardKeep {
    /**
     * A deleteFlag of 1 means deleted and 2 means illegal; any other value, including the default
     * 0, is neither.
     */
    fun isDelete(): Boolean = deleteFlag == 1

    fun isIllegal(): Boolean = deleteFlag == 2

    /**
     * An isSender of 1 marks the user's own message, and both factories set it to 1.
     */
    fun isSelfSender(): Boolean {
        return isSender == 1
    }


    fun isImg() = msgType == GroupChatMsgType.IMAGE.value


    /**
     * All twelve constructor fields are compared; two null contents or owners count as equal
     * because null == null.
     */
    override fun equals(other: Any?): Boolean {
        other ?: return false

        if (this === other) return true

        if (other !is GroupChatBean) return false

        if (other.msgType != this.msgType ||
                other.msgId != this.msgId ||
                other.ownerId != this.ownerId ||
                other.liveId != this.liveId) return false

        // Nested objects are compared by their JSON text rather than their own equals.
        val otherContent = other.chatContent?.let { it.toJson() }
        val selfContent = this.chatContent?.let { it.toJson() }

        if (otherContent != selfContent || other.isSender != this.isSender
                || other.deleteFlag != this.deleteFlag
                || other.createTime != this.createTime) return false

        val otherUser = other.ownerUser?.let { it.toJson() }
        val selfUser = this.ownerUser?.let { it.toJson() }

        return otherUser == selfUser
                && other.msgLocalStatus == this.msgLocalStatus
                && other.showDate == this.showDate
                && other.versionId == this.versionId
    }

    /**
     * A locally created message has msgId 0 until the server assigns one. For example, msgId 0
     * with versionId 7 matches msgId 55 with versionId 7, but msgId 55 and msgId 56 never match,
     * whatever their versionIds.
     */
    fun isSame(bean: GroupChatBean?): Boolean {
        bean ?: return false
        if (msgId != 0L && bean.msgId != 0L) {
            return msgId == bean.msgId
        }

        return versionId == bean.versionId
    }

    /**
     * This copy is shallow: chatContent and ownerUser are shared with the original, so setting
     * imageContent.url on one changes both.
     */
    fun copy(): GroupChatBean {
        return GroupChatBean(msgId, ownerId, liveId, msgType, chatContent, isSender, deleteFlag, createTime,
                ownerUser, msgLocalStatus, showDate, versionId)
    }

    /**
     * Hashes the same twelve fields that equals checks, using JSON text for nested objects, so
     * equal messages get equal hashes.
     */
    override fun hashCode(): Int {
        return Objects.hash(
                msgType,
                this.chatContent?.let { it.toJson() },
                isSender,
                deleteFlag,
                liveId,
                msgId,
                versionId,
                msgLocalStatus,
                ownerId,
                ownerUser?.let { it.toJson() },
                showDate, createTime
        )
    }

    override fun toString(): String {
        return this.toJson()
    }

    companion object {
        /**
         * createTime is in seconds, so 1700000000123 ms becomes 1700000000. msgId stays 0, so
         * isSame relies on versionId.
         */
        fun createTextMessage(content: String, versionId: Long): GroupChatBean {
            return GroupChatBean(ownerId = UserManager.ins().userId,
                    msgType = GroupChatMsgType.TEXT.value,
                    createTime = System.currentTimeMillis() / 1000,
                    ownerUser = UserManager.ins().userModel,
                    isSender = 1,
                    msgLocalStatus = GroupMsgLocalStatus.SENDING.value,
                    chatContent = GroupChatContent.createTextContent(content),
                    versionId = versionId)
        }

        /**
         * Starts in UPLOAD status, with an empty url and only the local path set.
         */
        fun createImageMessage(localPath: String, width: Int, height: Int, versionId: Long): GroupChatBean {
            return GroupChatBean(
                    ownerId = UserManager.ins().userId,
                    msgType = GroupChatMsgType.IMAGE.value,
                    createTime = System.currentTimeMillis() / 1000,
                    ownerUser = UserManager.ins().userModel,
                    isSender = 1,
                    msgLocalStatus = GroupMsgLocalStatus.UPLOAD.value,
                    chatContent = GroupChatContent.createImageContent(localPath, width, height),
                    versionId = versionId)
        }
    }
}
