/*
 * Pairs a success flag with the loaded user, which may be null.
 */
package com.quavatro.cyvozo.business.user.account.model

import com.quavatro.cyvozo.common.plugin.model.UserModel

data class DetailLiveData(val success: Boolean, val data: UserModel?)
