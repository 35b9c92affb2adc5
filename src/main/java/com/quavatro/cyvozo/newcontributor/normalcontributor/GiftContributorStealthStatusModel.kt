/*
 * Holds the stealth_state integer returned by the stealth call and exposes it as status.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class GiftContributorStealthStatusModel(@SerializedName(value = "stealth_state") val status: Int) : ProguardKeep
