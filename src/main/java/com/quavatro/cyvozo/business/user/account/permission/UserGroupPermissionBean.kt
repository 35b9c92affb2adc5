package com.quavatro.cyvozo.business.user.account.permission

/**
 * 业务:用户组的权限bean
 */

data class UserGroupPermissionBean(
        val succeed: Boolean,
        private val error: String,
        val other: Int,
        val mine: Int) {


}
