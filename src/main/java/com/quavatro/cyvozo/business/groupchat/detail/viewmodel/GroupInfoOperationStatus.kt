/*
 * Tags an operation result with its event name; message defaults to an empty string.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

data class GroupInfoOperationStatus(
        val event: String,
        val succeed: Boolean,
        val message: String? = ""
)
