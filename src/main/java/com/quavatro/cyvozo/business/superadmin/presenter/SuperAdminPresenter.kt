/*
 * Fetches super-admin status and forwards it. fetchPermission subscribes to the model's request,
 * and onPermissionLoaded turns a successful response into a boolean for the listener. It also
 * posts a log-push event when the log flag is 1. Request errors and unsuccessful responses are
 * only logged, and no listener call is made. A listener must be set before the response arrives,
 * or the result is silently dropped.
 */
package com.quavatro.cyvozo.business.superadmin.presenter

import com.quavatro.cyvozo.business.superadmin.callback.SuperAdminCallbacks
import com.quavatro.cyvozo.business.superadmin.model.SuperAdmin
import com.quavatro.cyvozo.business.superadmin.model.SuperAdminModel
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.event.EventManager
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse

/**
 * 获取是否是超管权限
 */
class SuperAdminPresenter {
    private var listener: SuperAdminCallbacks.SuperAdminCallback? = null

    fun fetchPermission() {// <editor-fold defaultstate="collapsed" desc="获取超管权限">
        // No scheduler is chosen here, so the callbacks run wherever RxHttp delivers them.
        SuperAdminModel.getSuperAdminPermission().subscribe({
            onPermissionLoaded(it)
        }, {
            AppLogger.error(it, "getSuperAdminPermission failed")
        })
    }// </editor-fold>

    private fun onPermissionLoaded(res: ModelHttpResponse<SuperAdmin>) {// <editor-fold defaultstate="collapsed" desc="获取超管权限End">
        if (res.success) {
            // A value of 1 becomes true, and 0 or any other value becomes false.
            listener?.onSuperChanged(res.data.isSuper == 1)
            // The log flag is checked on every successful response, whether or not a listener is
            // set.
            if (res.data.log_flag == 1) {
                AppLogger.info("NOTIFY_LOG_PUSH")
                // 通知日志推送
                EventManager.getInstance().post(2104,0,0,null)
            }
        } else {
            AppLogger.error("getSuperAdminPermission failed")
        }
    }// </editor-fold>

    fun setListener(listener: SuperAdminCallbacks.SuperAdminCallback?) {
        this.listener = listener
    }
}
