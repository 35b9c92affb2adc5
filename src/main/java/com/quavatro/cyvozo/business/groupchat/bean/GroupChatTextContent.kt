/*
 * Holds the text of a message and an optional list of highlights, read from the "highlight" key,
 * which is null when absent.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.groupchat.utils.HighLight

data class GroupChatTextContent(val content: String,
                                @SerializedName("highlight")
                                val highLight: List<HighLight>? = null) : ProguardKeep
