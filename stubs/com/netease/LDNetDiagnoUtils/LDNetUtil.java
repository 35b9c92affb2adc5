/* Stand-in for NetEase LDNetDiagno (com.netease.LDNetDiagnoUtils, not served): network helpers, read from the local TelephonyManager. */
package com.netease.LDNetDiagnoUtils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class LDNetUtil {
    /**
     * The name of the SIM's operator, else of the network's operator; "" when neither is known.
     */
    public static String getMobileOperator(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String name = tm.getSimOperatorName();
            if (TextUtils.isEmpty(name)) {
                name = tm.getNetworkOperatorName();
            }
            return name == null ? "" : name;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
