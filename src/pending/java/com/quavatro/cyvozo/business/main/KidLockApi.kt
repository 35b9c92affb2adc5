package com.quavatro.cyvozo.business.main

import com.galleza.android.network.ApiUrl
import io.reactivex.q
import retrofit2.b.f
import retrofit2.b.t

@ApiUrl(url = "App")
interface KidLockApi {

    /**
     * Checks the given password against the kid lock; the result arrives as KidUnlockResult.
     */
    @f(a = "/api/user/kid_lock/check")
    fun checkKidLock(@t(a = "passwd") password: String): q<KidUnlockResult>
}
