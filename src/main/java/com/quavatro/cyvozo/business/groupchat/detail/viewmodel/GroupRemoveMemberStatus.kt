/*
 * Holds a success flag and an optional message, stored as given with no checks.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

data class GroupRemoveMemberStatus(val succeed: Boolean, val message: String?)
