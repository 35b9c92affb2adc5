/*
 * Request body naming the PK and live room for PkMVPApi.getMvpInfo.
 */
package com.quavatro.cyvozo.business.room.pk.repo

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class PkMVPPrivilegeParams(
    val pk_id: String,
    val live_id: String
) : ProguardKeep
