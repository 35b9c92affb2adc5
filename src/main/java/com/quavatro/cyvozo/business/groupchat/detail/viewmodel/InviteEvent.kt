/*
 * Pairs an event string with an optional message; nothing is derived or validated.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

data class InviteEvent(val event: String, val message: String?)
