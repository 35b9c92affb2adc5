package com.galleza.android.wallet

import androidx.lifecycle.MutableLiveData
import com.galleza.android.wallet.entity.FirstRechargeResult
import com.galleza.android.wallet.entity.PurseData
import com.galleza.android.wallet.repository.WalletRepository
import com.quavatro.cyvozo.logger.AppLogger

/**
 * The user's purse (balances) and first-recharge state, shared by the screens that show them.
 * refresh() fetches both from the server; a failed fetch keeps the last values.
 */
class WalletManager private constructor() {

    val purseLiveData = MutableLiveData<PurseData>()

    val firstRechargeLiveData = MutableLiveData<FirstRechargeResult>()

    /** The same data as purseLiveData. */
    val purseData: MutableLiveData<PurseData>
        get() = purseLiveData

    /** The same data as firstRechargeLiveData. */
    val firstRechargeStatus: MutableLiveData<FirstRechargeResult>
        get() = firstRechargeLiveData

    fun refresh() {
        WalletRepository.getPurseData().subscribe({
            if (it != null) {
                purseLiveData.value = it
            }
        }, {
            AppLogger.e("WalletManager: purse not fetched: %s", it.message)
        })
        WalletRepository.getFirstRecharge().subscribe({
            firstRechargeLiveData.value = it
        }, {
            AppLogger.e("WalletManager: first recharge state not fetched: %s", it.message)
        })
    }

    companion object {
        private val manager by lazy { WalletManager() }

        @JvmStatic
        fun getInstance(): WalletManager = manager

        @JvmStatic
        fun getPurse(): WalletManager = manager
    }
}
