/*
 * Request body for buying extra PK time, sent by PkDurationApi.buyTime.
 */
package com.quavatro.cyvozo.business.room.pk.repo

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class PkDurationAddParams(
    val pk_id: String,
    val live_id: String,
    val count: Int
) : ProguardKeep
