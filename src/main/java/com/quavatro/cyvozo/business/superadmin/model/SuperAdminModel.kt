/*
 * Single entry point for the super-admin check. Each call builds a new parameter object and hands
 * it to RxHttp with a SuperAdmin response wrapper, returning the resulting Observable for the
 * caller to subscribe to.
 */
package com.quavatro.cyvozo.business.superadmin.model

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.mechanism.http.RxHttp
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import rx.Observable

object SuperAdminModel:ProguardKeep {// <editor-fold defaultstate="collapsed" desc="获取超管权限">
    /**
     * 查询是否是超管
     */
    fun getSuperAdminPermission(): Observable<ModelHttpResponse<SuperAdmin>> {
        val req = SuperAdminParam()
        // 缓存类型 ACTING_CACHE
        return RxHttp.request(req, ModelHttpResponse(SuperAdmin::class.java), null, 3)
    }
}// </editor-fold>
