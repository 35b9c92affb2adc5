/*
 * Stage of one list load: in progress, succeeded, or failed with message.
 */
package com.quavatro.cyvozo.business.groupchat.viewmodel

data class LoadMessageStatus(
    val loading: Boolean,
    val succeed: Boolean,
    val message: String?)
