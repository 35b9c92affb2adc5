/*
 * Builds a stable device identifier and exposes other device facts: the Wi-Fi hardware address,
 * IMEI, Android ID, build strings, a local IP address and an OAID held in memory. getDeviceId
 * joins getMacAddress and getAndroidId into one string, or uses getUUID when both are empty. It
 * hashes that string with DecodeUtils.MD5 and saves it in private SharedPreferences, so later
 * calls return the saved value. The phone and network lookups catch their expected failures, log
 * them through Logger and return an empty string. The OAID is a static field that stays empty
 * until setOAID receives a non-empty value.
 */
package com.jl.common.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jl.common.tools.permission.PermissionUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class DeviceUtils {
    private DeviceUtils() {
        // No public constructor
    }

    /**
     * Preference file and key under which the hashed id is kept; renaming either makes getDeviceId
     * generate a fresh id on devices that already stored one.
     */
    private static final String DEVICE_SP_NAME = "jl_device_storage_data";
    private static final String DEVICE_SP_KEY = "jl_device_storage_data_dev";

    public static String getDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEVICE_SP_NAME, Context.MODE_PRIVATE);
        // Once stored, the saved id is returned unchanged, so it stays the same even if the
        // hardware address or Android ID later changes or can no longer be read.
        if (sharedPreferences.contains(DEVICE_SP_KEY)) {
            return sharedPreferences.getString(DEVICE_SP_KEY, "");
        }

        // Collect multiple dimensional data
        StringBuilder deviceDimension = new StringBuilder();

        String macAddress = getMacAddress(context);
        if (!TextUtils.isEmpty(macAddress)) {
            // Colons become dashes, e.g. "AA:BB:CC:DD:EE:FF" gives "mac_AA-BB-CC-DD-EE-FF"; the
            // prefixes keep the two sources apart in the combined string.
            deviceDimension.append("mac_").append(macAddress.replace(":", "-"));
        }
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            deviceDimension.append("_android_id_").append(androidId);
        }

        String dim = deviceDimension.toString();
        // With neither source available, a random UUID is used, so that id cannot be rebuilt later
        // and lasts only as long as the stored preference.
        if (TextUtils.isEmpty(dim)) {
            dim = "uuid_" + getUUID();
        }

        // The hash of dim, not the raw address or Android ID, is what gets stored and returned.
        String deviceId = DecodeUtils.MD5(dim);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEVICE_SP_KEY, deviceId);
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // value, so an immediate second call finds it.
        editor.apply();
        Logger.info(Logger.TOOLS_TAG, "Generate a new device id: %s", deviceId);
        return deviceId;
    }

    public static String getIMEI(Context context) {
        String ret = "";
        try {
            // Without READ_PHONE_STATE the result stays empty and only a warning is logged.
            if (PermissionUtils.hasAndroidPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // getDeviceId is called twice: once to test for emptiness and once to read the
                    // value.
                    if (!TextUtils.isEmpty(telephonyManager.getDeviceId())) {
                        ret = telephonyManager.getDeviceId();
                    }
                }
            } else {
                Logger.warning(Logger.TOOLS_TAG, "Can not get IMEI since no READ_PHONE_STATE permission");
            }
        } catch (Exception ignored) {
            // The caught exception is not passed to the log, and ret keeps the value it already
            // held.
            Logger.warning(Logger.TOOLS_TAG, "Can not get IMEI because of Exception, this is expected in Android 10 and above ");
        }

        return ret;
    }

    @SuppressWarnings("all")
    public static String getMacAddress(Context context) {
        String macAddress = "";
        // From Marshmallow on, the address is read from the interface named wlan0
        // (case-insensitive); older versions ask WifiManager instead.
        if (Util.getCurrentAndroidVersion() >= Build.VERSION_CODES.M) {
            try {
                List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : networkInterfaceList) {
                    if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (null != macBytes) {
                            StringBuilder macText = new StringBuilder();
                            for (byte b : macBytes) {
                                // %X prints a byte as an unsigned value in two uppercase hex
                                // digits, e.g. bytes {0x00, 0x1A, (byte) 0xFF} give "00:1A:FF:"
                                // before the trailing colon is removed.
                                macText.append(String.format("%02X:", b));
                            }
                            if (macText.length() > 0) {
                                // Removes the trailing colon; an empty byte array leaves an empty
                                // string.
                                macText.deleteCharAt(macText.length() - 1);
                            }
                            macAddress = macText.toString();
                        }
                        // Stops at the first wlan0 match, even when it has no hardware address.
                        break;
                    }
                }
            } catch (SocketException ex) {
                Logger.warning(Logger.ERR_TAG, "Get Mac address via NetworkInterface exception", ex);
            }
        } else {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                macAddress = wifiManager.getConnectionInfo().getMacAddress();
            }
        }

        // An empty result and the fixed value 02:00:00:00:00:00 are both reported as an empty
        // string, so getDeviceId leaves them out.
        if (TextUtils.isEmpty(macAddress) || "02:00:00:00:00:00".equals(macAddress)) {
            return "";
        }

        return macAddress;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // A null or empty value becomes "", so callers need to check only for emptiness.
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }

        return androidId;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacture() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns the first address on any interface that is not loopback, wildcard or link-local;
     * interface order decides, and an IPv6 address can win, with its hex digits uppercased.
     */
    public static String getIpAddress(Context context){
        Enumeration<NetworkInterface> enumNetworkInterface = null;
        try {
            enumNetworkInterface = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            Logger.warning(Logger.ERR_TAG, "Create NetworkInterface occur Exception", e);
        }

        if (enumNetworkInterface != null) {
            while (enumNetworkInterface.hasMoreElements()) {
                Enumeration<InetAddress> enumInetAddress = enumNetworkInterface.nextElement().getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.isAnyLocalAddress()
                            && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toUpperCase(Locale.US);
                    }
                }
            }
        }

        // Try to get local IP address for wifi
        try {
            // Reached when the interface list could not be read or held no suitable address.
            WifiManager wiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wiMan == null) {
                return "";
            }
            WifiInfo wifiInfo = wiMan.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();

            return String.format(Locale.US, "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        } catch (Exception ex) {
            Logger.warning(Logger.ERR_TAG, "Get IP address from wifi manager exception ", ex);
            return "";
        }
    }

    /**
     * Held only in memory: empty at start and again after the process restarts.
     */
    private static String OAID = "";
    public static String getOAID(){
        return OAID;
    }

    public static void setOAID(String id){
        // Null or empty ids are ignored, so once set the value cannot be cleared.
        if (TextUtils.isEmpty(id)){
            return;
        }

        OAID = id;
    }
}
