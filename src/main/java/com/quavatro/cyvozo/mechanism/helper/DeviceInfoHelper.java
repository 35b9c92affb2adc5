/*
 * Gathers device, SIM, network and hardware details into the static fields of NetworkConfig.
 * fillDeviceInfo reads telephony values, hardware strings, total memory, network type and app
 * info. Its device id comes from getDeviceId, which prefers a persisted id (preferences first,
 * then a cache file) and otherwise builds one from the telephony id, the build serial, an encoded
 * mix of build properties, Android ID and Wi-Fi MAC, or an encoded random string. A newly built id
 * is persisted in the background to both preferences and the file, so later launches get the same
 * value. isInvalidId decides at every step whether a candidate is usable.
 */
package com.quavatro.cyvozo.mechanism.helper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.appinfo.AppInfoManager;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.netease.LDNetDiagnoUtils.LDNetUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class DeviceInfoHelper {

    static public void fillDeviceInfo() {

        // Without an application context no system service can be reached, so no NetworkConfig
        // field is filled.
        if (ContextUtils.getApp().getApplicationContext() == null) {
            return;
        }
        TelephonyManager telManger = (TelephonyManager) ContextUtils.getApp().getApplicationContext()
            .getSystemService(Context.TELEPHONY_SERVICE);

        // 此处不再做非空检查，不为空处理了
        try {
            // 设备ID
            String devi = telManger.getDeviceId();
            // 运营商相关信息DEVIS
            String subid = telManger.getSubscriberId();
            // SIMCARD IDENTIFY
            String sim = telManger.getSimSerialNumber();
            // 网络运营商名,如：中国电信
            String operator = LDNetUtil.getMobileOperator(ContextUtils.getApp().getApplicationContext());
            // 网络国家Code标志 ,如：cn
            String networkCountryIso = telManger.getNetworkCountryIso();

            String MobileNetCode = "";
            String MobilCountyCode = "";
            String networkOperator = telManger.getNetworkOperator();
            // The operator string is MCC followed by MNC, e.g. "46001" gives mobile country code
            // "460"; a value of three characters or fewer leaves both codes empty.
            if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() > 3) {
                MobilCountyCode = networkOperator.substring(0, 3);// 获取移动国家
                if (networkOperator.length() >= 5) {
                    MobileNetCode = telManger.getSimCountryIso(); // 获取SIM卡国家码
                }
            }

            // IMEI and IMSI are stored encoded, the SIM serial is stored raw, and a null becomes
            // "".
            NetworkConfig.imei = devi == null ? "" : encodeDeviceId(devi);
            NetworkConfig.imsi = subid == null ? "" : encodeDeviceId(subid);
            NetworkConfig.simSerialNumber = sim == null ? "" : sim;

            NetworkConfig.manufacturer = android.os.Build.MANUFACTURER;
            NetworkConfig.deviceId = DeviceInfoHelper.getDeviceId();
            NetworkConfig.mobileOperator = TextUtils.isEmpty(operator) ? "" : operator;
            // Empty values get fixed placeholder text, so after a successful pass these three
            // fields are never empty.
            NetworkConfig.countryCode = TextUtils.isEmpty(networkCountryIso) ? "未知CountryCode" : networkCountryIso;
            NetworkConfig.mobileCountryCode = TextUtils.isEmpty(MobilCountyCode) ? "未知mobilCountryCode" : MobilCountyCode;
            NetworkConfig.mobileNetCode = TextUtils.isEmpty(MobileNetCode) ?"未知mobilNetCode" : MobileNetCode;
            NetworkConfig.encodedHardware = DeviceInfoHelper.getEncodedHardwareName();
            NetworkConfig.hardware = DeviceInfoHelper.getHardwareName();

            NetworkConfig.totalMemory = getTotalMemorySize();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        // Repeated outside the try so that a failure above still leaves a device id from the
        // stored or built fallbacks.
        if (isInvalidId(NetworkConfig.deviceId)) {
            NetworkConfig.deviceId = DeviceInfoHelper.getDeviceId();
        }
        // 设备模型
        NetworkConfig.model = android.os.Build.MANUFACTURER + android.os.Build.MODEL;

        NetworkConfig.networkType = Network.getNetworkType(ContextUtils.getApp().getApplicationContext());

        // isContextReady also writes NetworkConfig.contextReady itself; this assignment is the one
        // that records false.
        NetworkConfig.contextReady = DeviceInfoHelper.isContextReady();


        NetworkConfig.appInfo = AppInfoManager.getInstance().getAppInfo();
    }

    /**
     * An empty result of StringUtils.convert yields "" instead of an encoding of no bytes;
     * getBytes uses the platform default charset.
     */
    private static String encodeDeviceId(String rawId) {
        String val = StringUtils.convert(rawId);
        if(TextUtils.isEmpty(val)) {
            return "";
        }
        return EncodeUtils.encodeBytes(val.getBytes());
    }

    private static boolean isContextReady() {
        Context context = ContextUtils.getApp().getApplicationContext();
        boolean ready = false;
        if (context != null) {
            NetworkConfig.contextReady = true;
            ready = true;
        }
        return ready;
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId() {
        // A persisted id wins so the value stays the same across launches; a new one is built, and
        // then persisted, only when none is valid.
        String devi = getStoredDeviceId();

        if (isInvalidId(devi)) {
            devi = buildDeviceId();
        }
        return devi;
    }

    /**
     * Candidates are tried in order: telephony device id, Build.SERIAL, the encoded concatenation
     * below, then an encoded 16-letter random string. Whatever is chosen is cached.
     */
    private static String buildDeviceId() {
        String devi = "";
        try {
            TelephonyManager tm = (TelephonyManager) ContextUtils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null) {
                devi = tm.getDeviceId();
            }
            if(isInvalidId(devi)) {
                devi = android.os.Build.SERIAL;
            }
            if(isInvalidId(devi)) {
                // The concatenation still appends the telephony id and serial that were rejected;
                // StringBuilder writes a null piece as the text "null", and a null Android ID is
                // replaced by a space.
                StringBuilder sb = new StringBuilder();
                if(tm != null) {
                    sb.append(tm.getDeviceId());
                }
                sb.append(android.os.Build.SERIAL);
                String androidId = android.provider.Settings.Secure.getString(ContextUtils.getApp().getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                sb.append((androidId != null) ? androidId : " ");
                sb.append(android.os.Build.BOARD);
                sb.append(android.os.Build.BRAND);
                sb.append(android.os.Build.CPU_ABI);
                sb.append(android.os.Build.DEVICE);
                sb.append(android.os.Build.DISPLAY);
                sb.append(android.os.Build.HOST);
                sb.append(android.os.Build.ID);
                sb.append(android.os.Build.MANUFACTURER);
                sb.append(android.os.Build.MODEL);
                sb.append(android.os.Build.PRODUCT);
                sb.append(android.os.Build.TAGS);
                sb.append(android.os.Build.TYPE);
                sb.append(android.os.Build.USER);
                sb.append(android.os.Build.FINGERPRINT);
                sb.append(getWifiMacAddress());
                String combinatedId = sb.toString();
                // The combined text is itself checked against isInvalidId before it is encoded.
                if(!isInvalidId(combinatedId)) {
                    devi = EncodeUtils.encode(combinatedId);
                }
            }
        } catch (Exception ignored) {
            // Any exception keeps whatever devi held so far, and the random fallback below takes
            // over if that is invalid.
            ignored.printStackTrace();
        }
        if(isInvalidId(devi)) {
            devi = EncodeUtils.encode(randomString(16));
        }
        // Random ids are cached too, so a device with no usable hardware id still keeps one stable
        // value.
        cacheDeviceId(devi);
        return devi;
    }

    /**
     * An id is rejected when empty, blank, or equal, ignoring case, to any entry of the
     * illegal_devi string array resource, which is read again on each call.
     */
    private static boolean isInvalidId(String devi) {
        if (TextUtils.isEmpty(devi)) {
            return true;
        }
        if (StringUtils.isBlank(devi)) {
            return true;
        }
        String[] illegaldevis = ContextUtils.getResources().getStringArray(R.array.illegal_devi);

        for (String illegaldevi : illegaldevis) {
            if (devi.equalsIgnoreCase(illegaldevi)) {
                return true;
            }
        }
        return false;
    }

    private static String getStoredDeviceId() {
        // "PHONE_DEVI" is the same key cacheDeviceId writes.
        String devi = PreferenceCache.getInstance().getString("PHONE_DEVI", "");


        if (isInvalidId(devi)) {
            //从文件读取缓存

            devi = readCachedDeviceId();


            // Only non-blank file content is copied back into preferences; getDeviceId still
            // validates the returned value.
            if (!StringUtils.isBlank(devi)) {
                // 写入preference storage.
                PreferenceCache.getInstance().putString("PHONE_DEVI", devi);
                PreferenceCache.getInstance().commitEdits();
            }
        }
        return devi;
    }

    private static void cacheDeviceId(final String devid) {
        // The writes run on the I/O executor, so getDeviceId returns before the id is persisted.
        RxExecutors.Io.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // 写入preferenceCache.
                    PreferenceCache.getInstance().putString("PHONE_DEVI", devid);
                    PreferenceCache.getInstance().commitEdits();

                    // 写入文件cache.
                    File f = new File(StorageDirs.getPhoneInfoDir().concat("phone.cache"));
                    if (!f.getParentFile().exists()) {
                        f.getParentFile().mkdirs();
                    }
                    // Deleting first means the new write replaces the old content entirely.
                    if(f.exists()) {
                        f.delete();
                    }
                    FileOutputStream output = new FileOutputStream(new File(StorageDirs.getPhoneInfoDir().concat("phone.cache")));
                    OutputStreamWriter writer = new OutputStreamWriter(output, "UTF-8");
                    // Written as UTF-8 with no trailing newline, because readCachedDeviceId takes
                    // every character of the file verbatim as the id.
                    writer.write(devid);
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private static String readCachedDeviceId() {
        FileInputStream input = null;
        try {
            input = new FileInputStream(new File(StorageDirs.getPhoneInfoDir().concat("phone.cache")));
            InputStreamReader reader = new InputStreamReader(input, "UTF-8");

            StringBuilder sb = new StringBuilder();
            Reader bfReader = new BufferedReader(reader);
            int count = 0;
            // Reads one char at a time until -1, so the whole file, including any whitespace,
            // becomes the id.
            while ((count = bfReader.read()) > -1) {
                sb.append((char) count);
            }
            bfReader.close();

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure, such as the file not existing yet on first launch.
        return null;
    }

    private static String randomString(int count) {

        StringBuilder builder = new StringBuilder();
        String chars = "abcdefghijklmnopqrstuvwxyz";

        for (int i = 0; i < count; i++) {
            // Math.random()*26 lies in [0, 26), so the cast gives an index 0 to 25 into the
            // alphabet; 16 letters give 26^16 possible strings.
            builder.append( chars.charAt((int) (Math.random()*26) ) );
        }
        return builder.toString();
    }

    private static String getWifiMacAddress() {
        try {
            WifiManager wifiMan = (WifiManager) ContextUtils.getApp().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if(wifiMan != null) {
                WifiInfo wifiInf = wifiMan.getConnectionInfo();

                if (wifiInf != null) {
                    String macAddr = wifiInf.getMacAddress();
                    if (macAddr != null) {
                        // Lower-cased with the default locale before it is appended to the
                        // combined id.
                        return macAddr.toLowerCase(Locale.getDefault());
                    }
                }
            }
        } catch (Exception e) {
        }

        // Null when Wi-Fi is unavailable or any step throws; the caller then appends the text
        // "null".
        return null;
    }
    /**
     * 获取手机总内存大小
     */
    private static long getTotalMemorySize() {
        // Only the first line of /proc/meminfo is read, e.g. "MemTotal: 3882136 kB"; stripping
        // non-digits gives 3882136 kB, and times 1024 that is 3975307264 bytes. An IOException
        // returns 0, and other exceptions reach fillDeviceInfo's catch.
        long totalSize = 0;
        String dir = "/proc/meminfo";
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 2048);
            String memoryLine = br.readLine();
            String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));
            br.close();
            // 只保留数字（单位为kB）
            totalSize = Integer.parseInt(subMemoryLine.replaceAll("\\D+", ""));
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.log("getTotalMemorySize: --" + totalSize);
            return totalSize;
        }
        return totalSize * 1024;
    }

    private static String getHardwareName() {
        // Spaces become underscores, e.g. "Foo Bar" gives "Foo_Bar".
        String hardware = SDKToolkit.getHardwareString();
        hardware = hardware.replaceAll(" ", "_");
        return hardware;
    }

    private static String getEncodedHardwareName() {
        String hardware = SDKToolkit.getHardwareString();
        try {
            hardware = hardware.replaceAll(" ", "_");
            // The encoded form is also URL-encoded as UTF-8, e.g. "/" becomes "%2F"; if encoding
            // fails the underscored value is returned.
            hardware = URLEncoder.encode(hardware, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hardware;

    }
}
