/*
 * Function object that stores a given string as the weight value of a UserInfoEditParam.
 */
package com.quavatro.cyvozo.business.user.account.ui

import com.quavatro.cyvozo.business.user.account.model.UserInfoEditParam

object WeightSetter : (UserInfoEditParam, String) -> Unit {
    override fun invoke(param: UserInfoEditParam, value: String) {
        param.weight = value
    }
}
