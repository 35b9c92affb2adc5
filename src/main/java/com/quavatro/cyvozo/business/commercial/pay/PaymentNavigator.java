/*
 * Maps MessageService calls to payment screens. sendWithTag opens the purse activity, broadcast
 * shows the recharge dialog, and send shows the first-recharge dialog.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import android.content.Context;

import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService;
import com.quavatro.cyvozo.pay.ui.FirstRechargeDialog;
import com.quavatro.cyvozo.pay.ui.PurseActivity;
import com.quavatro.cyvozo.pay.ui.RechargeDialog;

public class PaymentNavigator implements MessageService {

    /**
     * Static and shared by sendWithTag and broadcast, so a call to either is dropped within 1000
     * ms of the last accepted one; a call at 5000 ms passes, then 5800 is dropped and 6000 passes,
     * while -1 means nothing has been accepted yet.
     */
    private static long lastClickTime = -1;

    @Override
    public void sendWithTag(Context context, String act, String tag) {
        long curTime = System.currentTimeMillis();
        if (lastClickTime != -1 && curTime - lastClickTime < 1000) return;
        lastClickTime = System.currentTimeMillis();
        PurseActivity.Companion.start(context, act, tag);
    }

    @Override
    public void broadcast(Context context, String act, String uid) {
        long curTime = System.currentTimeMillis();
        if (lastClickTime != -1 && curTime - lastClickTime < 1000) return;
        lastClickTime = System.currentTimeMillis();
        RechargeDialog.Launcher.showFromContext(context, act, uid);
    }

    @Override
    public void send(Context context, String tag) {
        // Unlike the other two calls, this one has no click throttle, and tag is not used.
        FirstRechargeDialog.Companion.showFrom(context);
    }

}
