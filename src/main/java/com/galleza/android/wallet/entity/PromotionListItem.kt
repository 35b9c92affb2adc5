/*
 * Adapts a promotion entry that holds a head frame, a verify item or neither to DisplayableItem.
 * Icon and title come from the head frame when present, else from the verify item, else null or an
 * empty title.
 */
package com.galleza.android.wallet.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

class PromotionListItem(
        val type: Int,
        @SerializedName("headframe") val headFrame: HeadFrameItem?,
        @SerializedName("verify") val verify: VerifyItem?
) : DisplayableItem, ProguardKeep {

    override val iconUrl: String?
        get() {
            // The apply lambda is inline, so return leaves the getter. A non-null headFrame wins
            // even when its url is null.
            headFrame?.apply {
                return this.url
            }
            verify?.apply {
                return this.verifyed_url
            }
            return null
        }
    override val title: String get() {
            headFrame?.apply {
                return formatTitle(this.avatar_name, this.can_have_days)
            }
            verify?.apply {
                return formatTitle(this.verify_reason, this.duration)
            }
            return ""
        }

    // durations are given in seconds and shown in whole days
    private fun formatTitle(decoName: String?, days: Int?): String {
        // Integer division: 172800 shows 2 and 86399 shows 0. A null name or null days prints as
        // "null".
        return "$decoName(${days?.div(24 * 60 * 60)}天)"
    }
}
