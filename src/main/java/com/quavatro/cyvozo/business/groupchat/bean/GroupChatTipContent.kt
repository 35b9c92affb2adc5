/*
 * Pairs tip text with an optional HighLight list, which defaults to null.
 */
package com.quavatro.cyvozo.business.groupchat.bean

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.groupchat.utils.HighLight

data class GroupChatTipContent (var content :String, var highlight: List<HighLight>? = null): ProguardKeep
