/*
 * Fetches verification for a uid and forwards the outcome to the callback set through setView;
 * because every call is null-safe, results are silently dropped if setView has not run first.
 */
package com.quavatro.cyvozo.user.safety.verify

import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.user.safety.AdultVerifyContract
import com.quavatro.cyvozo.user.safety.model.AdultVerifyModel

class AdultVerifyPresenter {

    private var view: AdultVerifyContract.VerifyCallback? = null

    fun setView(view: AdultVerifyContract.VerifyCallback): Unit {
        this.view = view
    }

    fun requestVerify(uid: Int) {

        AdultVerifyModel.fetchVerify(uid)
                .subscribe({
                    AppLogger.log("requestVerify response %b", it.isSuccess)
                    if (it.isSuccess) {
                        // lock is converted to Boolean, and only the value 1 counts as locked.
                        view?.onVerifyResult(it.data.verify, it.data.lock == 1)
                    } else {
                        // A failed response and a thrown error both report verified and unlocked.
                        view?.onVerifyResult(1, false)
                    }
                }, {
                    AppLogger.error(it, "requestVerify failed")
                    view?.onVerifyResult(1, false)
                })
    }
}
