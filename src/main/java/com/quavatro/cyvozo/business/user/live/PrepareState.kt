package com.quavatro.cyvozo.business.user.live

import com.quavatro.cyvozo.common.plugin.model.LiveModel

/**
 * State of a live room preparation request
 */
data class PrepareState(
    val loading: Boolean,
    val liveModel: LiveModel?,
    val errorCode: Int,
    val errorMessage: String?,
)
