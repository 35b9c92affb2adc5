/*
 * Forwards every click, whatever view is passed, to editBirthday on the holder's activity.
 */
package com.quavatro.cyvozo.business.user.account.ui

import android.view.View

class BirthdayClickListener(
    private val holder: UserInfoEditNewActivity.InfoHolder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        holder.activity.editBirthday()
    }
}
