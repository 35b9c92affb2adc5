/*
 * Maps the numeric "type" codes: 1 for text, 2 for image, 3 for tip.
 */
package com.quavatro.cyvozo.business.groupchat.bean

enum class GroupChatMsgType(val value: Int) {
    TEXT(1),
    IMAGE(2),
    TIP(3)     //提示（进入直播间等）
}
