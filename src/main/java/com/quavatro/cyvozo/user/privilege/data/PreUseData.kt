package com.quavatro.cyvozo.user.privilege.data

import com.quavatro.cyvozo.base.utils.ProguardKeep

/**
 * @Description : 预使用座驾弹框消息
 */
data class PreUseData(val resId: Int, val childId: Int, val message: String?) : ProguardKeep
