/*
 * Describes an image payload; url is the only mutable field and starts empty, while the path and
 * size are fixed.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GroupChatImageContent(var url: String = "",
                                 val localPath: String,
                                 val width: Int,
                                 val height: Int) : ProguardKeep
