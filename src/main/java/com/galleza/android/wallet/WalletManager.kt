package com.galleza.android.wallet

import androidx.lifecycle.MutableLiveData
import com.galleza.android.wallet.entity.FirstRechargeResult
import com.galleza.android.wallet.entity.PurseData
import com.galleza.android.wallet.repository.WalletRepository
import com.cyvozo.gift.giftwall.event.PaySuccessEvent
import com.quavatro.cyvozo.logger.AppLogger
import de.greenrobot.event.EventBus

/**
 * The user's purse (balances) and first-recharge state, shared by the screens that show them.
 * refresh() fetches both from the server; a failed fetch keeps the last values. A successful payment
 * (PaySuccessEvent) sets rechargeResult to true and refreshes them.
 */
class WalletManager private constructor() {

    init {
        EventBus.getDefault().register(this)
    }

    val purseLiveData = MutableLiveData<PurseData>()

    val firstRechargeLiveData = MutableLiveData<FirstRechargeResult>()

    /** The same data as purseLiveData. */
    val purseData: MutableLiveData<PurseData>
        get() = purseLiveData

    /** The same data as firstRechargeLiveData. */
    val firstRechargeStatus: MutableLiveData<FirstRechargeResult>
        get() = firstRechargeLiveData

    /**
     * Turns true when a payment went through and back to false right after, so the active observers
     * (see RechargeObserver) hear of it once and later ones do not.
     */
    val rechargeResult = MutableLiveData<Boolean>()

    fun onEventMainThread(event: PaySuccessEvent) {
        rechargeResult.value = true
        rechargeResult.value = false
        refresh()
    }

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
