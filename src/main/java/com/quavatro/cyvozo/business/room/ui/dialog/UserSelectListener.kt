/*
 * Callback that receives the UserModel the user picked.
 */
package com.quavatro.cyvozo.business.room.ui.dialog

import com.quavatro.cyvozo.common.plugin.model.UserModel

interface UserSelectListener {
    fun onUserSelected(user:UserModel)
}
