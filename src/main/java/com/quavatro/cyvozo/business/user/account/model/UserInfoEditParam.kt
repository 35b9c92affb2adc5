/*
 * Holds the profile fields for editing a user account as a mutable data class. Every field has a
 * default, so an instance can be built empty and then filled one property at a time.
 */
package com.quavatro.cyvozo.business.user.account.model

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.network.http.param.ParamEntity

/**
 * Text fields default to null, and the two Int fields, gender and verified, default to -1. As a
 * data class, equals and copy cover all twenty-one constructor properties.
 */
data class UserInfoEditParam(
        var nick: String? = null,
        var gender: Int = -1,
        var birth: String? = null, //生日
        var hometown: String? = null,
        var description: String? = null,
        var emotion: String? = null,
        var height: String? = null,
        var weight: String? = null,
        var profession: String? = null, //职业
        var income: String? = null, //收入
        var appointment: String? = null, //约会
        var liveStatus: String? = null, //生活状态
        var cohabit: String? = null,
        var estate: String? = null,
        var car: String? = null,
        var portrait: String? = null,
        var verified: Int = -1,
        var verified_reason: String? = null, // 认证信息
        var location: String? = null,
        var album1: String? = null,
        var album2: String? = null
) : ParamEntity(), ProguardKeep
