package com.galleza.honor.api

import com.galleza.android.network.HttpGo
import com.galleza.android.network.ResultTransformer
import com.galleza.android.network.ApiBaseResult
import com.galleza.honor.model.AllHonorCardResult
import com.galleza.honor.model.PersonalHonorCardResult
import com.galleza.honor.model.PostHonorCardParams

import io.reactivex.q

/**
 * Each call builds the service through HttpGo and applies ResultTransformer with true to the
 * response stream.
 */
object HonorCardRepository {
    fun fetchPersonalCard(requestId: Int, from: Int): q<PersonalHonorCardResult> {
        return HttpGo.createService(HonorCardApi::class.java).showPersonalHonorCard(requestId, from)
                .a(ResultTransformer<PersonalHonorCardResult>(true))
    }

    fun fetchAllCards(requestId: Int, queryType: Int): q<AllHonorCardResult> {
        return HttpGo.createService(HonorCardApi::class.java).queryAllHonorCards(requestId, queryType)
                .a(ResultTransformer<AllHonorCardResult>(true))
    }

    fun updateDisplay(uid: Int, cardId: Int, displayType: Int): q<ApiBaseResult> {
        // Argument order must match the PostHonorCardParams constructor: uid, card id, display
        // type.
        val params = PostHonorCardParams(uid, cardId, displayType)
        return HttpGo.createService(HonorCardApi::class.java).updateHonorCardDisplay(params)
                .a(ResultTransformer<ApiBaseResult>(true))
    }
}
