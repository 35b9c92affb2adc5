/*
 * Request body PkMVPRepository.submitMvp builds for PkMVPApi.submitMvp, fields in argument order.
 */
package com.quavatro.cyvozo.business.room.pk.repo

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class PkSelectMVPPrivilegeParams(
    val id: Int,
    val pked_liveid: String,
    val winner: String,
    val pk_id: String
) : ProguardKeep
