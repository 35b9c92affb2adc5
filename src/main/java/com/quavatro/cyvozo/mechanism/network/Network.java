/*
 * Turns the active connection into the app's type codes and a two-state mode.
 * getNetworkType(Context) reads NetworkInfo through activeInfo and yields only 1, 4, 5 or 6; the
 * state and availability helpers all go through it. getNetworkMode checks live and reads
 * NetworkConfig.networkState only without an app context.
 */
package com.quavatro.cyvozo.mechanism.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;

/**
 * The device's connection. Network type codes: 1 none, 4 2G (GPRS), 5 other mobile, 6 wifi.
 */
public final class Network {

    public enum NetworkMode {
        NO_AVAILABLE_NETWORK,  // 无可用网络
        NET_WORK_OK,           // 网络正常
    }

    public static final int TYPE_NONE = 1;
    public static final int TYPE_2G = 4;
    public static final int TYPE_MOBILE = 5;
    public static final int TYPE_WIFI = 6;

    private Network() {
    }

    /**
     * Checked now when the app context is known, else taken from the state last kept in
     * {@link NetworkConfig#networkState}.
     */
    public static NetworkMode getNetworkMode() {
        Context context = ContextUtils.getAppContext();
        // Without an app context the stored code decides, and any stored value other than 1 is
        // reported as NET_WORK_OK.
        int type = context != null ? getNetworkType(context) : NetworkConfig.networkState;
        return type == TYPE_NONE ? NetworkMode.NO_AVAILABLE_NETWORK : NetworkMode.NET_WORK_OK;
    }

    public static NetworkMode getMode() {
        return getNetworkMode();
    }

    /**
     * The type code of the active connection.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A null info covers a missing context, a missing ConnectivityManager and a
        // SecurityException; a network that is not yet connected also counts as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Ethernet is reported as TYPE_WIFI (6), so callers treat wired links like wifi.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return TYPE_WIFI;
        }
        // Mobile links split by radio subtype: the five older technologies below give 4, and any
        // other subtype, such as LTE, gives 5.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            default:
                return TYPE_MOBILE;
        }
    }

    /**
     * 根据网络类型获取相应的网络名字
     */
    public static String getNetworkType(int type) {
        // Codes 2, 3 and 7 still get names although getNetworkType(Context) never returns them; 5
        // is always named "4G", and 1 or unknown codes give "".
        switch (type) {
            case 2:
                return "Cmwap";
            case 3:
                return "ctwap";
            case TYPE_2G:
                return "GPRS";
            case TYPE_MOBILE:
                return "4G";
            case TYPE_WIFI:
            case 7:
                return "wifi";
            default:
                return "";
        }
    }

    public static int getNetworkState(Context context) {
        return getNetworkType(context);
    }

    public static int getState(Context context) {
        return getNetworkType(context);
    }

    public static boolean is2G(Context context) {
        return getNetworkType(context) == TYPE_2G;
    }

    public static boolean is2GNetwork(int type) {
        return type == TYPE_2G;
    }

    public static boolean isAvailable(Context context) {
        return getNetworkType(context) != TYPE_NONE;
    }

    public static boolean isConnected(Context context) {
        return isAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isAvailable(context);
    }

    private static NetworkInfo activeInfo(Context context) {
        // A null context falls back to the application context, and the lookup gives up only when
        // that is missing too.
        if (context == null) {
            context = ContextUtils.getAppContext();
        }
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A SecurityException from the lookup is treated as no connection instead of being thrown.
        try {
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
