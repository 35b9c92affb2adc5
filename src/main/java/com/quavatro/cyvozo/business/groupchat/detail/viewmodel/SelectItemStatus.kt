/*
 * Holds one scroll position, which defaults to -1 when the caller passes none.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

data class SelectItemStatus(val scrollPosition: Int = -1)
