package com.galleza.android.wallet.repository

import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.ResultTransformer
import com.galleza.android.wallet.entity.FirstRechargeResult
import com.galleza.android.wallet.entity.PurseData
import io.reactivex.Observable

object WalletRepository {

    /**
     * Emits only the inner account, not the whole PurseDataResult wrapper; a result without an
     * account emits nothing.
     */
    fun getPurseData(): Observable<PurseData?> {
        return ApiServiceCreator.create(WalletApi::class.java)
                .getPurseInfo().compose(ResultTransformer(true)).filter { it.account != null }.map { it.account }
    }

    /**
     * Unlike getPurseData, this passes no argument to ResultTransformer.
     */
    fun getFirstRecharge(): Observable<FirstRechargeResult> {
        return ApiServiceCreator.create(WalletApi::class.java)
                .getFirstRechargeSwitch().compose(ResultTransformer())
    }

}
