/*
 * Base class for VerifyListener callbacks that holds the activity only through a WeakReference, so
 * activity returns null once the activity has been collected. Its onResult does nothing, and
 * subclasses implement onVerifyResult.
 */
package com.quavatro.cyvozo.business.login.ui.onekey

import android.app.Activity
import cn.jiguang.verifysdk.api.VerifyListener
import java.lang.ref.WeakReference

abstract class VerifyCallback(activity: Activity) : VerifyListener {
    companion object

    private val activityRef = WeakReference<Activity>(activity)

    protected val activity: Activity?
        get() = activityRef.get()

    override fun onResult(code: Int, content: String, operator: String) {
    }

    abstract fun onVerifyResult(result: Int)
}
