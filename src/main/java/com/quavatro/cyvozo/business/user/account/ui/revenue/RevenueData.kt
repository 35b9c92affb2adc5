/*
 * Gson maps the hall_revenue JSON field to an Int, which RevenueViewModel reads as true only when
 * it is 1.
 */
package com.quavatro.cyvozo.business.user.account.ui.revenue

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.base.utils.ProguardKeep

data class RevenueData(@SerializedName("hall_revenue") val isRevenue: Int): ProguardKeep
