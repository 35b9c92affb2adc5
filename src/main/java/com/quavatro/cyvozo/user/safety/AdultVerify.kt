/*
 * Holds the adult-verification result: real-name flag and edit lock.
 */
package com.quavatro.cyvozo.user.safety

import com.quavatro.cyvozo.common.plugin.model.BaseModel

/**
 * 已满18岁验证结果
 */

class AdultVerify : BaseModel() {
    var verify = 1// 是否实名 1：是；0：否
    var lock = 0//1：不能修改，其他：可以修改
}
