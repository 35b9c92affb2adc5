/*
 * Function object that stores a given string as the car value of a UserInfoEditParam.
 */
package com.quavatro.cyvozo.business.user.account.ui

import com.quavatro.cyvozo.business.user.account.model.UserInfoEditParam

object CarSetter : (UserInfoEditParam, String) -> Unit {
    override fun invoke(param: UserInfoEditParam, value: String) {
        param.car = value
    }
}
