/*
 * Thin access layer over GiftContributionApi: each method creates the service anew through
 * ApiServiceCreator, makes one call with its arguments unchanged, and composes the resulting
 * Observable with a ResultTransformer built with true.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor

import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import io.reactivex.Observable

object GiftContributionRepository {

    /**
     * The arguments pass straight through to getRankList in the same order and under the same
     * meaning.
     */
    fun getLoveContributionRank(start: Int, count: Int, liveID: String, uid: Int, liverUid: Int, type: String): Observable<GiftContributionListResult> {
        return ApiServiceCreator.create(GiftContributionApi::class.java)
                .getRankList(start, count, liveID, uid, liverUid, type)
                .compose(ResultTransformer<GiftContributionListResult>(true))
    }

    fun setStealthStatus(params: GiftContributorStealthParams): Observable<GiftContributorStealthStatusResult> {
        return ApiServiceCreator.create(GiftContributionApi::class.java)
                .setStealthState(params)
                .compose(ResultTransformer<GiftContributorStealthStatusResult>(true))
    }
}
