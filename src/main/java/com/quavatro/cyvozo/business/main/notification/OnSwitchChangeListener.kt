/*
 * Reports a row's adapter position, its user and the toggle's new checked state.
 */
package com.quavatro.cyvozo.business.main.notification

import com.quavatro.cyvozo.business.main.notification.model.NotifyUser

fun interface OnSwitchChangeListener {
    fun onSwitchChanged(position: Int, item: NotifyUser?, checked: Boolean)
}
