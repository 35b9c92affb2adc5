/*
 * Four integer balances that WalletRepository.getPurseData unwraps from PurseDataResult.
 */
package com.galleza.android.wallet.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class PurseData(
        val gold: Int,
        val point: Int,
        val black_diamond: Int,
        val gift_point: Int
) : ProguardKeep
