/*
 * Result of one approve or reject request, with a message to show.
 */
package com.quavatro.cyvozo.business.groupchat.viewmodel

data class JoinGroupStatus(
    val succeed: Boolean,
    val message: String?)
