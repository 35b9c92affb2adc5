/*
 * Group info load result: success flag, error message, and the loaded GroupInfoBean or null.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel

import com.quavatro.cyvozo.business.groupchat.bean.GroupInfoBean

data class GroupInfoLoadStatus(
        val succeed: Boolean,
        val error: String?,
        val data: GroupInfoBean?
)
