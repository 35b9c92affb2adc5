/*
 * Answers device facts by numeric kind; only INFO_CONNECTION_TYPE is handled, by reading the
 * active network from ConnectivityManager and mapping Wi-Fi or the mobile subtype to a short
 * label.
 */
package com.quavatro.cyvozo.atom.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Device facts for the common request parameters.
 */
public final class DeviceIdGenerator {
    /** getInfo kind: the connection type ("WIFI", "4G", "3G", "2G", "MOBILE" or "NONE"). */
    public static final int INFO_CONNECTION_TYPE = 6;

    private DeviceIdGenerator() {
    }

    public static String getInfo(int kind, Context context) {
        if (kind == INFO_CONNECTION_TYPE) {
            return connectionType(context);
        }
        // Any other kind returns the empty string.
        return "";
    }

    @SuppressWarnings("deprecation")
    static String connectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service and a missing active network both end in the NONE branch below.
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // Wi-Fi is decided first; without it, a Wi-Fi network would go through the subtype
            // switch and, matching no case there, be labelled MOBILE.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "2G";
                // Any subtype not listed, such as NETWORK_TYPE_NR, is reported as MOBILE.
                default:
                    return "MOBILE";
            }
        } catch (RuntimeException e) {
            // A runtime failure while querying, such as a SecurityException when the network-state
            // permission is missing, is reported as NONE rather than thrown.
            return "NONE";
        }
    }
}
