/*
 * Result of one list request. The flags say whether it was loading or a reload, result holds the
 * data on success, and error holds the message on failure.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.viewmodel

import com.quavatro.cyvozo.newcontributor.normalcontributor.GiftContributionListResult

data class LoadStatus(
    val isLoading: Boolean,
    val isRefreshing: Boolean,
    val result: GiftContributionListResult?,
    val error: String?
) {
    override fun toString(): String {
        return "LoadStatus(loading=$isLoading, refresh=$isRefreshing, result=$result, error=$error)"
    }
}
