package com.quavatro.cyvozo.mechanism.config;

import android.content.Context;

/**
 * Device, network and build facts collected at start (mostly by DeviceInfoHelper) and read by the
 * request, log and diagnose code.
 */
public class NetworkConfig {
    public static Context appContext;
    public static boolean contextReady;

    /**
     * The network type code of {@link com.quavatro.cyvozo.mechanism.network.Network#getNetworkType(Context)}
     * at the last check, and the same code as kept by the connectivity receiver.
     */
    public static int networkType;
    public static int networkState;

    public static String appId = "";
    public static String buildTag = "";
    public static int buildCode;
    public static String appInfo = "";

    public static String deviceId = "";
    public static String deviceName = android.os.Build.MODEL;
    public static String devName = android.os.Build.MODEL;
    public static String model = "";
    public static String manufacturer = "";
    public static String hardware = "";
    public static String encodedHardware = "";
    public static long totalMemory;
    public static boolean isEmulator;
    public static boolean exitOnStart;

    public static String imei = "";
    public static String imsi = "";
    public static String simSerialNumber = "";
    public static String operator = "";
    public static String mobileOperator = "";
    public static String countryCode = "";
    public static String mobileCountryCode = "";
    public static String mobileNetCode = "";

    public static String httpUrl = "";
    public static String host = "";
    public static String domainCtl = "";
    public static String domainLoc = "";
    public static String domainWup = "";
}
