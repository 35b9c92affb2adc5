/*
 * Holds a process-wide super-admin flag that is false until set. JvmStatic gives Java callers
 * static access to it.
 */
package com.quavatro.cyvozo.business.superadmin.model

object SuperAdminStore {
    @JvmStatic
    var isSuper = false // 是否是超管权限
}
