/*
 * Head-frame promotion payload; PromotionListItem reads its url, name and duration.
 */
package com.galleza.android.wallet.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class HeadFrameItem(
        val avatar_name: String?,
        val url: String?,
        val can_have_days: Int?
) : ProguardKeep
