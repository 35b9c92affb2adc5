/*
 * Base holder giving gear rows a fresh-user sale check and a fen-to-yuan price formatter.
 */
package com.quavatro.cyvozo.pay.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galleza.android.wallet.WalletManager
import java.text.DecimalFormat

abstract class IPayGearHolder<DATA>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected fun isOnSale(num: Int): Boolean {
        val isFresh = WalletManager.getInstance().firstRechargeStatus.value?.freshUser == true
        // A null recharge status counts as not fresh.
        return isFresh && num >= 60
    }

    protected fun formatPrice(payMoneyFen: Int): String {
        // For example, 1250 fen formats as 12.50 with the 元 suffix.
        return DecimalFormat("0.00").format(payMoneyFen / 100f) + "元"
    }
}
