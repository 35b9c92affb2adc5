/*
 * Wraps the payload of a message, which is a text, image or tip object under its own JSON key.
 * Each factory fills exactly one of these fields and leaves the others null.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupChatContent(
        @SerializedName("text_content") var textContent: GroupChatTextContent? = null,
        @SerializedName("image_content") var imageContent: GroupChatImageContent? = null,
        @SerializedName("tips_content") var tipContent: GroupChatTipContent? = null
) : ProguardKeep {
    companion object {
        fun createTextContent(content: String): GroupChatContent {
            return GroupChatContent(
                    textContent = GroupChatTextContent(content))
        }

        /**
         * The url defaults to empty, so a new image message refers only to its local file.
         */
        fun createImageContent(localPath: String, width: Int, height: Int, url: String = ""): GroupChatContent {
            return GroupChatContent(
                    imageContent = GroupChatImageContent(url, localPath, width, height))
        }
    }
}
