/*
 * Reports whether a network is available, based on the shared NetworkConfig.networkType code, and
 * turns numeric network type codes into display names.
 */
package com.wellara.chorus.network;

import android.net.Uri;

import com.quavatro.cyvozo.mechanism.config.NetworkConfig;

public final class Network {
    public enum NetworkMode {
        NO_AVAILABLE_NETWORK,  // 无可用网络
        NET_WORK_OK,           // 网络正常
    }

    private static String startTag = "start";

    private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");


    /**
     * 获取当前网络状态
     */
    public static NetworkMode getNetworkMode() {
        // Only code 1 means no network; every other value, including 0, is reported as
        // NET_WORK_OK.
        if (NetworkConfig.networkType == 1) {
            return NetworkMode.NO_AVAILABLE_NETWORK;
        } else {
            return NetworkMode.NET_WORK_OK;
        }
    }


    /**
     * 根据网络类型获取相应的网络名字
     */
    public static String getNetworkTypeName(int nettype) {

        String typeName = "";

        // Codes 6 and 7 both give "wifi"; any code not listed, such as 1 or 8, returns the empty
        // string, never null.
        switch (nettype) {
            case 2:
                typeName = "Cmwap";
                break;
            case 3:
                typeName = "ctwap";
                break;
            case 4:
                typeName = "GPRS";
                break;
            case 5:
                typeName = "4G";
                break;
            case 6:
            case 7:
                typeName = "wifi";
                break;
            default:
                break;
        }
        return typeName;
    }

}
