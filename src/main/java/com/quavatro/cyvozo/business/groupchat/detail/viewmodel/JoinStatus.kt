/*
 * Holds a success flag, an integer status and an optional error text, all stored as given.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

data class JoinStatus(val succeed: Boolean, val status: Int, val error: String?)
