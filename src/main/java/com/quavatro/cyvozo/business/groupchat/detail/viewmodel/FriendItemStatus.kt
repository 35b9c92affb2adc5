/*
 * Carries the index of one friend row that needs redrawing.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

data class FriendItemStatus(
        val position: Int
)
