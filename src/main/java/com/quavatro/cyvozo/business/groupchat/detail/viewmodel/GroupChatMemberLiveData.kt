/*
 * Reports a group member list load as loading flag, success flag and error message.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

data class GroupChatMemberLiveData(
        val loading: Boolean,
        val succeed: Boolean,
        val error: String?
)
