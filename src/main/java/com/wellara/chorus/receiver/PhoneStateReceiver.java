/*
 * Handles call broadcasts. For any action other than an outgoing call, it reads the current call
 * state from TelephonyManager and updates the shared PhoneStateManager singleton. Idle clears
 * inCall and calls onCallEnded, off-hook sets inCall and calls onCallStarted, and ringing is only
 * logged. Both updates run only when a callListener is registered, so with no listener inCall
 * keeps its old value.
 */
package com.wellara.chorus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.wellara.chorus.utils.PhoneStateManager;
import com.quavatro.cyvozo.logger.Logger;

public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Logger.log("PhoneStateUtils", "PhoneStateReceiver action: " + action);
        Logger.log("PhoneStateUtils", "PhoneStateReceiver getResultData: " + getResultData());

        // Outgoing-call broadcasts are ignored; for all other actions the state comes from a fresh
        // getCallState query, not from the intent's extras.
        if (!action.equals("android.intent.action.NEW_OUTGOING_CALL")) {//不是去电时
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Without a telephony service there is no call state to read, so the broadcast is
            // dropped.
            if(tm==null)
            {
                return;
            }

            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    Logger.log("PhoneStateUtils", "挂断");
                    PhoneStateManager manager = PhoneStateManager.getInstance();
                    if (manager.callListener != null) {
                        // The flag is updated before the callback runs, so the listener already
                        // sees inCall as false; the off-hook case below sets it to true the same
                        // way.
                        manager.inCall = false;
                        manager.callListener.onCallEnded();
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    Logger.log("PhoneStateUtils", "接听");
                    PhoneStateManager manager = PhoneStateManager.getInstance();
                    if (manager.callListener != null) {
                        manager.inCall = true;
                        manager.callListener.onCallStarted();
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.log("PhoneStateUtils", "响铃");
                    break;
            }
        }
    }
}
