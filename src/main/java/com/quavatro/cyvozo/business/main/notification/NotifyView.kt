/*
 * Declares the screen callbacks the presenter drives: errors, replacing or appending the user
 * list, and the outcome of a switch change.
 */
package com.quavatro.cyvozo.business.main.notification

import com.quavatro.cyvozo.business.main.notification.model.NotifyUser

interface NotifyView {
    interface Callback2 {
        fun showError(message: String)
        fun showUsers(users: List<NotifyUser>?)
        fun showSwitchResult(isSuccess: Boolean, message: String)
        fun appendUsers(users: List<NotifyUser>?)
    }
}
