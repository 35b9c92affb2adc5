/*
 * Function object that stores a given string as the income value of a UserInfoEditParam.
 */
package com.quavatro.cyvozo.business.user.account.ui

import com.quavatro.cyvozo.business.user.account.model.UserInfoEditParam

object IncomeSetter : (UserInfoEditParam, String) -> Unit {
    override fun invoke(param: UserInfoEditParam, value: String) {
        param.income = value
    }
}
