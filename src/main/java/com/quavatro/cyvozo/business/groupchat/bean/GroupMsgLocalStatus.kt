/*
 * Lists local send states for a message, each with an Int code.
 */
package com.quavatro.cyvozo.business.groupchat.bean

//消息本地发送状态
enum class GroupMsgLocalStatus(val value: Int) {
    NORMAL(0), FAIL(1), SENDING(2), UPLOAD(3)
}
