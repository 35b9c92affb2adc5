/*
 * Wraps HonorCardApi calls for callers. Each method builds the service through HttpGo, issues one
 * request and passes the Observable through ResultTransformer(true) before returning it.
 * createService is called again on every request, and no results are kept here.
 */
package com.galleza.honor.api

import com.galleza.android.network.HttpGo
import com.galleza.android.network.ResultTransformer
import com.galleza.android.network.ApiBaseResult
import com.galleza.honor.model.AllHonorCardResult
import com.galleza.honor.model.PersonalHonorCardResult
import com.galleza.honor.model.PostHonorCardParams

import io.reactivex.Observable

object HonorCardRepository {
    /**
     * Returns the singleton object itself, giving callers an instance property through which to
     * reach it.
     */
    val instance: HonorCardRepository
        get() = this

    fun fetchPersonalCard(requestId: Int, from: Int): Observable<PersonalHonorCardResult> {
        return HttpGo.createService(HonorCardApi::class.java).showPersonalHonorCard(requestId, from)
                .compose(ResultTransformer<PersonalHonorCardResult>(true))
    }

    fun fetchAllCards(requestId: Int, queryType: Int): Observable<AllHonorCardResult> {
        return HttpGo.createService(HonorCardApi::class.java).queryAllHonorCards(requestId, queryType)
                .compose(ResultTransformer<AllHonorCardResult>(true))
    }

    fun updateDisplay(uid: Int, cardId: Int, displayType: Int): Observable<ApiBaseResult> {
        // Packs the three arguments into the request body in the order uid, cardId, displayType.
        val params = PostHonorCardParams(uid, cardId, displayType)
        return HttpGo.createService(HonorCardApi::class.java).updateHonorCardDisplay(params)
                .compose(ResultTransformer<ApiBaseResult>(true))
    }
}
