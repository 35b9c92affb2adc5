/*
 * Static helpers for a network diagnosis: they label the active connection as WIFI, WAP or a
 * 2G/3G/4G generation, read Wi-Fi, gateway and first non-loopback IPv4 addresses, query net.*
 * system properties through a getprop child process, and save or copy a finished report. Wi-Fi and
 * gateway addresses both go through intToIp, and getNetworkType hands mobile links with no default
 * proxy host to getMobileNetworkType. Most failures come back as descriptive strings, null or a
 * printed stack trace rather than exceptions. No state is kept between calls.
 */
package com.quavatro.cyvozo.network.diagnose.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class NetworkUtils {
    public static String getNetworkType(Context cxt) {
        // Stays null and is returned for connected types other than WIFI and MOBILE.
        String network_type = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "ConnectivityManager not found";
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, is reported as UNKNOWN, the same label
        // getMobileNetworkType uses for code 0.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "UNKNOWN";
        }
        String type_name = networkInfo.getTypeName();
        if (type_name.equalsIgnoreCase("WIFI")) {
            return "WIFI";
        }
        if (type_name.equalsIgnoreCase("MOBILE")) {
            // A non-empty default proxy host marks the mobile link as WAP; otherwise the radio
            // network type picks the generation label.
            if (TextUtils.isEmpty(Proxy.getDefaultHost())) {
                return getMobileNetworkType(cxt);
            }
            return "WAP";
        }
        return network_type;
    }

    public static Boolean isNetworkAvailable() {
        // Unlike getNetworkType, this uses the application context and tests isAvailable rather
        // than isConnected, so the two methods can judge the same network differently.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) ContextUtils.getAppContext().getSystemService("connectivity");
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
            return false;
        }
        return true;
    }

    public static String getWifiIp(Context cxt) {
        // A null context gives an empty string and a missing service gives a message string, so
        // callers always receive text rather than null.
        if (cxt == null) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "wifiManager not found";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "wifiInfo not found";
        }
        return intToIp(wifiInfo.getIpAddress());
    }

    public static String getLocalIpv4() {
        try {
            // Walks the interfaces in enumeration order and returns the first non-loopback IPv4
            // address; IPv6 addresses are skipped, so a device with only IPv6 on its non-loopback
            // interfaces gets null.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String getGatewayIp(Context cxt) {
        WifiManager manager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return "wifiManager not found";
        }
        DhcpInfo dhcpInfo = manager.getDhcpInfo();
        // A missing DHCP record gives null, unlike the message string returned for a missing
        // WifiManager.
        if (dhcpInfo == null) {
            return null;
        }
        return intToIp(dhcpInfo.gateway);
    }

    // The address int holds the lowest octet in its lowest byte.
    private static String intToIp(int i) {
        return String.format(Locale.US, "%d.%d.%d.%d", Integer.valueOf(i & 255), Integer.valueOf((i >> 8) & 255), Integer.valueOf((i >> 16) & 255), Integer.valueOf((i >> 24) & 255));
    }

    // Reads the "net." system property with the given suffix through getprop.
    public static String getSystemProperty(String key) {
        // Output lines are joined without separators and trimmed on return, so empty output yields
        // an empty string.
        String line = "";
        BufferedReader br = null;
        Process process = null;
        try {
            try {
                try {
                    // The key is appended to the prefix as-is in a single command string, which
                    // exec splits on whitespace into arguments.
                    process = Runtime.getRuntime().exec("getprop net." + key);
                    br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    while (true) {
                        String tmp = br.readLine();
                        if (tmp == null) {
                            break;
                        }
                        line = line + tmp;
                    }
                    // The output is read to its end before waitFor, so the child is not left
                    // blocked on a full pipe; the later close in cleanup is harmless because
                    // closing a closed reader has no effect.
                    br.close();
                    process.waitFor();
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (process != null) {
                        try {
                            process.destroy();
                        } catch (Exception ignored) {
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (process != null) {
                        try {
                            process.destroy();
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (IOException e) {
                // If the process cannot start or its output cannot be read, the text gathered so
                // far, often empty, is still returned after cleanup.
                e.printStackTrace();
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ignored) {
                    }
                }
                if (process != null) {
                    try {
                        process.destroy();
                    } catch (Exception ignored) {
                    }
                }
            }
            return line.trim();
        } catch (Throwable th) {
            // Any other throwable still closes the reader and destroys the process before it is
            // rethrown, so no child is left running.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
    }

    private static String getMobileNetworkType(Context cxt) {
        // Maps TelephonyManager network-type codes to a generation label; 13 is the only listed
        // code labelled 4G, and any code not listed, such as 16 or higher, falls to the default
        // 4G.
        TelephonyManager telephonyManager = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            // A missing telephony service is reported with this marker string instead of a
            // generation.
            return "TM==null";
        }
        switch (telephonyManager.getNetworkType()) {
            case 0:
                return "UNKNOWN";
            case 1:
                return "2G";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "2G";
            case 5:
                return "3G";
            case 6:
                return "3G";
            case 7:
                return "2G";
            case 8:
                return "3G";
            case 9:
                return "3G";
            case 10:
                return "3G";
            case 11:
                return "2G";
            case 12:
                return "3G";
            case 13:
                return "4G";
            case 14:
                return "3G";
            case 15:
                return "3G";
            default:
                return "4G";
        }
    }

    public static void saveReport(String saveInfo) {
        // An empty report is dropped, so any earlier saved report stays in place.
        if (StringUtils.isEmpty(saveInfo)) {
            return;
        }
        String logFileDir = ContextUtils.getAppContext().getFilesDir().getAbsolutePath() + "/IKMonitor/NetworkDiagnose";
        File dir = new File(logFileDir);
        // If the directory cannot be created, opening the stream below fails and the IOException
        // is only printed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String logFilePath = logFileDir + "/inke_network_diagnosis_android.txt";
        FileOutputStream fileOutputStream = null;
        try {
            // The stream is opened without append, so each save replaces the one fixed report
            // file; getBytes uses the platform default charset.
            fileOutputStream = new FileOutputStream(logFilePath);
            fileOutputStream.write(saveInfo.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void copyToClipboard(String info) {
        // The label only describes the clip; the text replaces the clipboard's previous primary
        // clip.
        ClipData clipData = ClipData.newPlainText("simple text", info);
        ClipboardManager clipboardManager = (ClipboardManager) ContextUtils.getAppContext().getSystemService("clipboard");
        clipboardManager.setPrimaryClip(clipData);
    }
}
