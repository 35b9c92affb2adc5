/*
 * A one-method callback for a room action, with no arguments and no result.
 */
package com.quavatro.cyvozo.business.room

interface OnRoomActionListener {
    fun onAction()
}
