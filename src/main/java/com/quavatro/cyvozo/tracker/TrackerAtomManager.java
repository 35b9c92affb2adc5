/*
 * Builds the shared key-value fields of the tracker: app values from the tracker config, device
 * and network identifiers from platform services, and a running sequence number. init must run
 * first, because it stores the context used by every telephony, Wi-Fi and connectivity query, and
 * it fixes the android id, device model string and OS version. getAtomMap builds a fresh ordered
 * map on each call. It re-reads the config, re-queries network and identifier values, and then
 * appends the config extras last. The network label comes from getNetType's numeric class, which
 * getNetworkName turns into text.
 */
package com.quavatro.cyvozo.tracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavatro.cyvozo.tracker.model.TrackerMd5Utils;
import com.quavatro.cyvozo.tracker.utils.AndroidVersion;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.util.LinkedHashMap;

public class TrackerAtomManager {
    private static final TrackerAtomManager sInstance = new TrackerAtomManager();

    private String aid = "";  // android id
    private String cv = "";   // app version
    private String lc = "";
    private String uid = "";  // user id
    private String source_info = "";

    private String ua = "";   // 机型型号
    private String devi = "";
    private String imsi = "";
    private String imei = "";
    private String icc = "";  // sim serial number
    private String conn = ""; // 联网方式
    private String osversion = ""; // android version
    private String mtid = "";
    private String mtxid = "";
    private String cc = "";
    private String smid = "";
    private String oaid = ""; // oaid

    /**
     * Volatile, but it is incremented only inside the synchronized getAtomMap, so successive calls
     * get 0, 1, 2 and so on.
     */
    private volatile int seq = 0;

    /**
     * Set by init; every platform lookup goes through its application context.
     */
    private Context mContext;

    public static TrackerAtomManager getInstance() {
        return sInstance;
    }

    private TrackerAtomManager() {
    }


    public String getCv() {
        return cv;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Synchronized so that one call's seq increment and map building do not interleave with
     * another call.
     */
    public synchronized LinkedHashMap<String, String> getAtomMap() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        // Without a config, each config-backed key is still present with an empty value, so the
        // key set and order stay the same.
        if (trackerConfig != null) {
            map.put("cv", trackerConfig.getCv());
            map.put("lc", trackerConfig.getLc());
            map.put("uid", trackerConfig.getUid());
            map.put("cc", trackerConfig.getCC());
            map.put("evid", trackerConfig.getDevi());
            map.put("smid", trackerConfig.getSmid());
            map.put("oaid", trackerConfig.getOaid());
        } else {
            map.put("cv", "");
            map.put("lc", "");
            map.put("uid", "");
            map.put("cc", "");
            map.put("evid", "");
            map.put("smid", "");
            map.put("oaid", "");
        }
        map.put("source_info", trackerConfig != null ? trackerConfig.getSourceInfo() : "");
        // aid, ua and osversion come from the values cached by init; the remaining device and
        // network fields are queried again here.
        map.put("aid", aid);
        map.put("ua", ua);
        // The IMSI and IMEI are reversed and then passed as bytes to the hex helper, so 12345
        // becomes the hex of 54321; a null or empty value gives an empty string.
        map.put("msid", toHexString(reverse(genImsi())));
        map.put("meid", toHexString(reverse(genImei())));
        // The ICCID is stored as returned, without reversing or encoding.
        map.put("icc", genIccid());
        map.put("conn", getNetWorkName());
        map.put("osversion", osversion);
        map.put("mtid", getWifiMtid());
        map.put("mtxid", getWifiMtxid());
        // Post-increment, so the first map carries 0.
        map.put("seq", String.valueOf(seq++));

        if (trackerConfig != null && trackerConfig.getExtras() != null) {
            // Copies the extras while holding the map's own lock; extras go in last, so an extra
            // keyed uid replaces the config value.
            synchronized (trackerConfig.getExtras()) {
                map.putAll(trackerConfig.getExtras());
            }
        }

        return map;
    }

    private String reverse(String value) {
        // Null and empty both map to an empty string.
        if (TextUtils.isEmpty(value)) return "";
        return new StringBuilder(value).reverse().toString();
    }

    private String toHexString(String value) {
        if (TextUtils.isEmpty(value)) return "";
        return TrackerMd5Utils.bytesToHexString(value.getBytes());
    }

    public void init(Context context) {
        TrackerLogger.i("TrackerAtomManager init");
        mContext = context;
        // Read once here and reused by every getAtomMap call.
        aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        if (trackerConfig != null) {
            cv = trackerConfig.getCv();
            lc = trackerConfig.getLc();
            uid = trackerConfig.getUid();
            smid = trackerConfig.getSmid();
            devi = trackerConfig.getDevi();
            oaid = trackerConfig.getOaid();
        } else {
            cv = "";
            lc = "";
            uid = "";
            smid = "";
            devi = "";
            oaid = "";
        }

        source_info = trackerConfig != null ? trackerConfig.getSourceInfo() : "";
        String brand = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Manufacturer and model are joined without spaces, e.g. brand A and model B 10 give AB10.
        ua = (brand + model).replace(" ", "");
        imsi = genImsi();
        imei = genImei();
        icc = genIccid();
        conn = getNetWorkName();
        // e.g. SDK level 28 gives android_28.
        osversion = "android_" + Integer.toString(Build.VERSION.SDK_INT);
        mtid = getWifiMtid();
        mtxid = getWifiMtxid();
    }

    /**
     * Returns the colon-free BSSID from getWifiState, or an empty string; each call queries Wi-Fi
     * again.
     */
    private String getWifiMtxid() {
        String[] state = getWifiState();
        if (state != null && state.length >= 2) {
            return state[1];
        }
        return "";
    }

    /**
     * Returns the encoded SSID from getWifiState, or an empty string; it is queried separately
     * from getWifiMtxid.
     */
    private String getWifiMtid() {
        String[] state = getWifiState();
        if (state != null && state.length >= 2) {
            return state[0];
        }
        return "";
    }

    /**
     * Returns the encoded SSID and the colon-free BSSID, each empty when unavailable; any failure,
     * such as no context yet, returns the values built so far instead of throwing.
     */
    private String[] getWifiState() {
        String mtid = "";
        String mtxid = "";
        try {
            WifiManager wifiManager =
                    (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) return new String[]{mtid, mtxid};

            String ssid = wifiInfo.getSSID();
            String bssid = wifiInfo.getBSSID();
            if (!TextUtils.isEmpty(ssid)) {
                // The SSID bytes go through TrackerMd5Utils.encode rather than being sent as they
                // are.
                mtid = TrackerMd5Utils.encode(ssid.getBytes());
            }
            if (!TextUtils.isEmpty(bssid) && bssid.contains(":")) {
                // e.g. BSSID aa:bb:cc:00:11:22 becomes aabbcc001122; a BSSID without colons leaves
                // mtxid empty.
                mtxid = bssid.replaceAll(":", "");
            }
        } catch (Throwable ex) {
            return new String[]{mtid, mtxid};
        }
        return new String[]{mtid, mtxid};
    }


    /**
     * Returns the subscriber id, or an empty string when the lookup throws; a null result is later
     * turned into an empty string by reverse.
     */
    private String genImsi() {
        String imsi = "";
        try {
            TelephonyManager tm =
                    (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            TrackerLogger.e("getSubscriberId failed");
        }
        return imsi;
    }

    /**
     * Same pattern for the device id: an exception gives an empty string.
     */
    private String genImei() {
        String imei = "";
        try {
            TelephonyManager tm =
                    (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            TrackerLogger.e("getDeviceId failed");
        }
        return imei;
    }

    /**
     * Same pattern for the SIM serial; a null result is passed on unchanged.
     */
    private String genIccid() {
        String iccid = "";
        try {
            TelephonyManager tm =
                    (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            iccid = tm.getSimSerialNumber();
        } catch (Exception e) {
            TrackerLogger.e("getSimSerialNumber failed");
        }
        return iccid;
    }

    /**
     * Classifies the active network with getNetType, then turns the class into a label; class 1
     * gives an empty string.
     */
    public String getNetWorkName() {
        int type = getNetType();
        return getNetworkName(type);
    }


    // 1 other
    // 2 cmwap
    // 3 ctwap
    // 4 2G
    // 5 3G
    // 6 wifi
    private int getNetType() {
        // Starts as 1 and stays there when there is no active network, no APN extra info, or an
        // exception.
        int net_Type = 1;
        try {
            NetworkInfo ni = null;
            ni = ((ConnectivityManager) mContext.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (null != ni) {
                String type_name = ni.getSubtypeName();
                // Wi-Fi, Ethernet, WiMAX, Bluetooth and dummy connections all count as class 6 and
                // skip the APN checks.
                if ((ni.getType() == ConnectivityManager.TYPE_WIFI)
                        || (ni.getType() == ConnectivityManager.TYPE_ETHERNET)
                        || (ni.getType() == ConnectivityManager.TYPE_WIMAX)
                        || (ni.getType() == ConnectivityManager.TYPE_BLUETOOTH)
                        || (ni.getType() == ConnectivityManager.TYPE_DUMMY)) {
                    net_Type = 6;
                }
            }

            if (net_Type != 6) {
                if (null != ni) {
                    String extraInfo = null;
                    String strHost = "";
                    // When AndroidVersion.AT_LEASET_17 is false, extraInfo stays null and the
                    // class stays 1.
                    if (AndroidVersion.AT_LEASET_17) {
                        extraInfo = ni.getExtraInfo();
                        strHost = Proxy.getDefaultHost();
                    }

                    if (extraInfo != null) {
                        if (!TextUtils.isEmpty(strHost) && strHost.trim().contains("10.0.0.172")) {
                            net_Type = 2;
                        } else if ("cmnet".equalsIgnoreCase(extraInfo) || "3gnet".equalsIgnoreCase(extraInfo) ||
                                        "uninet".equalsIgnoreCase(extraInfo)
                                        || "#777".equalsIgnoreCase(extraInfo) ||
                                        "ctnet".equalsIgnoreCase(extraInfo) || "internet".equalsIgnoreCase(extraInfo)
                                        || "wap.tim.it".equalsIgnoreCase(extraInfo)) {
                            net_Type = 5;
                        } else if ("ctwap".equalsIgnoreCase(extraInfo)) {
                            net_Type = 3;
                        } else if ("cmwap".equalsIgnoreCase(extraInfo) || "3gwap".equalsIgnoreCase(extraInfo) ||
                                "uniwap".equalsIgnoreCase(extraInfo) || (extraInfo != null && extraInfo.toLowerCase()
                                .indexOf("wap")
                                != -1)) {
                            net_Type = 2;
                        } else {
                            net_Type = 5;
                        }
                    }

                    // Class 5 is refined by subtype: a CDMA subtype without evdo, or a GPRS or
                    // EDGE subtype, drops to 4; e.g. APN cmnet with subtype EDGE ends as 4,
                    // labelled GPRS.
                    if (net_Type == 5) {
                        String type_name = ni.getSubtypeName();
                        if (type_name != null && type_name.toLowerCase().indexOf("cdma") != -1) {
                            if (type_name.toLowerCase().indexOf("evdo") != -1) {
                                net_Type = 5;
                            } else {
                                net_Type = 4;
                            }
                        } else if (type_name != null && (type_name.toLowerCase().indexOf("gprs") != -1 ||
                                type_name.toLowerCase().indexOf("edge") != -1)) {
                            net_Type = 4;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Failures are only printed, and the class reached so far is returned.
            e.printStackTrace();
        }
        return net_Type;
    }

    private String getNetworkName(int current_net_type) {
        String name = "";
        // Class 1 and any unlisted value give an empty label.
        switch (current_net_type) {
            case 1:
            default:
                break;
            case 2:
                name = "Cmwap";
                break;
            case 3:
                name = "ctwap";
                break;
            case 4:
                name = "GPRS";
                break;
            case 5:
                // Class 5 is labelled 4G only when getNetWorkType reports 4G; every other result,
                // including null, labels it 3G.
                if ("4G".equalsIgnoreCase(getNetWorkType())) {
                    name = "4G";
                } else {
                    name = "3G";
                }
                break;
            case 6:
            case 7:
                name = "wifi";
                break;
        }
        return name;
    }

    /**
     * Returns WIFI; WAP when a mobile link has a default proxy host; the mobileNetworkType
     * generation for a direct mobile link; UNKNOWN when nothing is connected; or null for a
     * connected type that is neither WIFI nor MOBILE.
     */
    public String getNetWorkType() {
        String netType = null;
        ConnectivityManager tcm = (ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (tcm == null) return "ConnectivityManager not found";

        NetworkInfo info = tcm.getActiveNetworkInfo();
        String typeName;
        if (info != null && info.isConnected()) {
            typeName = info.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                //wifi
                netType = "WIFI";
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                String host = Proxy.getDefaultHost();
                if (TextUtils.isEmpty(host)) {
                    //非wap
                    netType = mobileNetworkType();
                } else {
                    netType = "WAP";
                }
            }
        } else {
            netType = "UNKNOWN";
        }
        return netType;
    }

    /**
     * Maps the telephony network type to a generation label; any type not listed, such as LTE,
     * falls to 4G.
     */
    private String mobileNetworkType() {
        String netType = "2G";
        TelephonyManager tm = ((TelephonyManager) mContext.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE));
        if (tm == null) {
            // Without a telephony service the method returns TM==null, which getNetworkName then
            // labels 3G.
            return "TM==null";
        }
        int networkType = tm.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                netType = "UNKNOWN";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case 15:// TelephonyManager.NETWORK_TYPE_HSPAP
                netType = "3G";
                break;
            case 12:// TelephonyManager.NETWORK_TYPE_EVDO_B
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_GSM:
                netType = "2G";
                break;
            default:
                netType = "4G";
        }
        return netType;
    }
}
