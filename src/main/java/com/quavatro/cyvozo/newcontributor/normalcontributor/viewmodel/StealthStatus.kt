/*
 * Carries a stealth-setting update result: success, UI-only flag, requested state and optional
 * failure message.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel

data class StealthStatus(
        var success: Boolean,//当前success标识是否成功
        val justUi: Boolean,//更新隐身信息时是否只更新ui，不请求接口
        var stealth: Boolean,//当前user设置的隐身状态是否开启，如果只是更新ui，忽略此值
    //接口请求失败时用于展示的提示信息
        val message: String?,
)
