package com.galleza.android.wallet;

import androidx.lifecycle.Observer;

/**
 * Observer of {@link WalletManager#getRechargeResult()}: onRechargeSuccess runs when a payment went
 * through.
 */
public abstract class RechargeObserver implements Observer<Boolean> {
    @Override
    public void onChanged(Boolean success) {
        if (Boolean.TRUE.equals(success)) {
            onRechargeSuccess();
        }
    }

    public abstract void onRechargeSuccess();
}
