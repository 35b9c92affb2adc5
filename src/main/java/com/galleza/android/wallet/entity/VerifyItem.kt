/*
 * Verify promotion payload, used by PromotionListItem only when headFrame is null.
 */
package com.galleza.android.wallet.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class VerifyItem(
        val verifyed_url: String?,
        val verify_reason: String?,
        val duration: Int?
) : ProguardKeep
