/*
 * Gives callers simple manager operations on top of ManagerApi. Each method builds the request,
 * gets the service from ApiServiceCreator and runs the response through ResultTransformer before
 * returning it. Add, remove and change-duty share one JSON body type, ManagerDutyParam. The list
 * call also unwraps the data payload so subscribers receive the ManagerListModel directly.
 */
package com.quavatro.cyvozo.business.room.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.business.room.entity.ManagerListModel
import io.reactivex.Observable

object ManagerRepository {

    fun getManagerList(liveId: String): Observable<ManagerListModel> {
        // map { it.data } runs after ResultTransformer, so it only sees responses that passed
        // through it and strips the ApiDataResult wrapper.
        return ApiServiceCreator.create(ManagerApi::class.java).getManagerList(liveId)
            .compose(ResultTransformer<ApiDataResult<ManagerListModel>>(true)).map { it.data }
    }

    fun changeDuty(liveId: String, id: Int, dutyId: Int): Observable<ApiBaseResult> {
        // The same three values identify the room, the manager and the new duty.
        val param = ManagerDutyParam(liveId, id, dutyId)
        return ApiServiceCreator.create(ManagerApi::class.java).changeDuty(param)
            .compose(ResultTransformer<ApiBaseResult>(true))
    }

    fun removeManager(liveId: String, id: Int): Observable<ApiBaseResult> {
        // Removal carries no duty, so duty_id is passed as null in the shared body type.
        val param = ManagerDutyParam(liveId, id, null)
        return ApiServiceCreator.create(ManagerApi::class.java).removeManager(param)
            .compose(ResultTransformer<ApiBaseResult>(true))
    }

    fun addManager(liveId: String, id: Int, dutyId: Int): Observable<ApiBaseResult> {
        // Adding builds exactly the same body as changeDuty; only the endpoint differs.
        val param = ManagerDutyParam(liveId, id, dutyId)
        return ApiServiceCreator.create(ManagerApi::class.java).addManager(param)
            .compose(ResultTransformer<ApiBaseResult>(true))
    }

    // JSON request body; field names are the server's keys
    data class ManagerDutyParam(
        val live_id: String,
        val id: Int,
        val duty_id: Int?
    ): ProguardKeep
}
