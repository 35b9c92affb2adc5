/*
 * Holds one string constant, firstEnterKey, in a singleton object.
 */
package com.quavatro.cyvozo.business.user.account.constant

object UserInfoPageConstants {
    val firstEnterKey = "3.0_first_enter_other_user_info_page"
}
