/*
 * Reports a friend list load as loading flag, success flag and error message.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

data class FriendListLiveData(
        val loading: Boolean,
        val succeed: Boolean,
        val error: String?
)
