/*
 * Outcome of cancelling a member gag: success flag and error message.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

data class GroupCancelMemberGagStatus(
        val succeed: Boolean,
        val error: String?
)
