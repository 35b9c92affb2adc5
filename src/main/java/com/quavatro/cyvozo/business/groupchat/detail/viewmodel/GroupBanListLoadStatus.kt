/*
 * Ban list load result: loading and success flags, error message, and the loaded GroupChatBanBean
 * or null.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

import com.quavatro.cyvozo.business.groupchat.detail.model.GroupChatBanBean

data class GroupBanListLoadStatus(
        val loading: Boolean,
        val succeed: Boolean,
        val error: String?,
        val data: GroupChatBanBean?
)
