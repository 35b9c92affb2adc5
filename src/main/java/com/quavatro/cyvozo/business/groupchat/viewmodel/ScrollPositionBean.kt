/*
 * A list index to scroll to; valid is mutable so acceptAide can clear it.
 */
package com.quavatro.cyvozo.business.groupchat.viewmodel

data class ScrollPositionBean(
    val position: Int,

    var valid: Boolean)
