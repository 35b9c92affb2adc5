/*
 * Supplies channel identifiers, the client version and test-server status, each loaded lazily once
 * through a memoized, synchronized supplier. Channel data comes from the installed APK.
 * findZipEntryNames finds a META-INF/channel_ entry and a META-INF/adm_channel_ entry, parse
 * splits the first name after its prefix into three semicolon items, and extractMasterChannelId
 * keeps the text after the second prefix. Any failure or incomplete result falls back to
 * DEFAULT_CHANNEL. The version and test flag come from application meta-data, and the stored host
 * switch forces test mode on.
 */
package com.quavatro.cyvozo.mechanism.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.tuple.Pair;
import com.quavatro.cyvozo.logger.AppLogger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 服务端渠道配置
 */
public class ChannelConfig {
    /**
     * Holds one channel's identifiers; adMasterChannelId is set only after construction, by
     * readChannelInfo.
     */
    static final class ChannelInfo {
        String licenceId;
        String adCode;
        String channelCode;
        String adMasterChannelId;

        ChannelInfo(String licenceId, String adCode, String channelCode) {
            this.licenceId = licenceId;
            this.adCode = adCode;
            this.channelCode = channelCode;
        }

        @Override
        public String toString() {
            return "ChannelInfo{" +
                    "licenceId='" + licenceId + '\'' +
                    ", adCode='" + adCode + '\'' +
                    ", channelCode='" + channelCode + '\'' +
                    ", adMasterChannelId='" + adMasterChannelId + '\'' +
                    '}';
        }

        /**
         * adMasterChannelId is not checked, so a channel without it still counts as valid.
         */
        static boolean isValid(ChannelInfo info) {
            return info != null
                    && !StringUtils.isEmpty(info.licenceId)
                    && !StringUtils.isEmpty(info.adCode)
                    && !StringUtils.isEmpty(info.channelCode);
        }

        static ChannelInfo parse(String channelStr) {
            String subStr;
            if (!StringUtils.isEmpty(channelStr)) {
                // 17 is the length of "META-INF/channel_", so subStr holds only what follows that
                // prefix; the caller must pass a name that starts with it.
                subStr = channelStr.substring(17, channelStr.length());
            } else {
                // For an empty string split yields one item, so parse returns null. A null string
                // makes split throw, and loadChannelInfo catches that.
                subStr = channelStr;
            }
            String[] itemStrs = subStr.split(";");
            if (itemStrs.length >= 3) {
                String licenseId = itemStrs[0];
                String channelId = itemStrs[1];
                String channelCode = itemStrs[2];
                // Items are placed by position, not by name: for "a;b;c" licenceId becomes "c",
                // adCode "a" and channelCode "b". Items past the third are ignored.
                ChannelInfo info = new ChannelInfo(channelCode, licenseId, channelId);
                return info;
            } else {
                return null;
            }
        }

        static String extractMasterChannelId(String channelStr) {
            // 21 is the length of "META-INF/adm_channel_", so the result is the text after that
            // prefix; empty or null input gives null.
            return (!StringUtils.isEmpty(channelStr)) ? channelStr.substring(21, channelStr.length()) : null;
        }

        /**
         * Returns one name per prefix, in prefix order: the first entry starting with that prefix,
         * or null when none matches or the archive cannot be read.
         */
        static String[] findZipEntryNames(String zipFilePath, String[] beginPrefixes) {
            String[] entryNames = new String[beginPrefixes.length];
            ZipFile zFile = null;
            try {
                zFile = new ZipFile(zipFilePath);
                int count = 0;
                Enumeration<? extends ZipEntry> entries = zFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry != null) {
                        String entryName = entry.getName();
                        for (int i = 0; i < beginPrefixes.length; i++) {

                            // An entry fills at most one slot, and a filled slot keeps its first
                            // match; the two prefixes used here cannot both match one name.
                            if (StringUtils.isEmpty(entryNames[i])
                                    && entryName.startsWith(beginPrefixes[i])) {
                                entryNames[i] = entryName;
                                count++;
                                break;
                            }

                        }
                        // Stops scanning once every prefix has a match, so the rest of the archive
                        // is skipped.
                        if (count == beginPrefixes.length) {
                            break;
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the archive handle is released either way.
                closeZipFile(zFile);
            }
            return entryNames;
        }

        /**
         * 关闭ZipFile
         */
        private static void closeZipFile(ZipFile zFile) {
            if (zFile != null) {
                try {
                    zFile.close();
                } catch (IOException e) {
                    AppLogger.error(e, "关闭ZipFile发生异常");
                }
            }
        }
    }

    /**
     * 客户端版本号
     */
    private static final Supplier<Pair<String, Boolean>> clientVersionSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Pair<String, Boolean>>() {


        // Runs once because of memoize. Any failure, such as an app with no meta-data bundle,
        // leaves the empty version and false, and that result is cached for the process.
        public Pair<String, Boolean> loadClientVersion() {
            String clientVersion = "";
            boolean isTestServer = false;
            try {
                ApplicationInfo appInfo = ContextUtils.getPackageManager().getApplicationInfo(ContextUtils.getPackageName(),
                        PackageManager.GET_META_DATA);
                clientVersion = appInfo.metaData.getString("INKE_CLIENT_VERSION");
                isTestServer = appInfo.metaData.getBoolean("IS_TEST_SERVER");
                AppLogger.info("客户端版本号: %s, 是否是测试环境: %s", clientVersion, isTestServer);
            } catch (Exception e) {
            }
            return Pair.of(clientVersion, isTestServer);
        }

        @Override
        public Pair<String, Boolean> get() {
            return loadClientVersion();
        }
    }));


    /**
     * 服务端切换
     */
    private static final Supplier<PreferenceHelper.BooleanPreference> hostSwitchSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<PreferenceHelper.BooleanPreference>() {
        // Memoization caches the preference object, not its value; isHostSwitchEnabled calls get
        // on it at each call. It defaults to false.
        private PreferenceHelper.BooleanPreference loadHostSwitch() {
            return PreferenceHelper.booleanPreference("sp_key_host_switch", false);
        }

        @Override
        public PreferenceHelper.BooleanPreference get() {
            return loadHostSwitch();
        }
    }));

    private static boolean testFlag = false;

    /**
     * 默认渠道
     */
    private static final ChannelInfo DEFAULT_CHANNEL = new ChannelInfo("36e55ccad9483903",
            "yinpao_49203",
            "TG49203");

    private static final Supplier<ChannelInfo> channelSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<ChannelInfo>() {

        // Starts from DEFAULT_CHANNEL and switches only to a channel that passes isValid.
        // Exceptions are swallowed, and the chosen result is cached for the process lifetime.
        public ChannelInfo loadChannelInfo() {
            ChannelInfo info = DEFAULT_CHANNEL;
            try {
                ChannelInfo channel = readChannelInfo();
                AppLogger.debug("从apk中读取到渠道信息 info: %s", channel);

                if (ChannelInfo.isValid(channel)) {
                    info = channel;
                }
            } catch (Exception e) {
            }
            return info;
        }

        @Override
        public ChannelInfo get() {
            return loadChannelInfo();
        }
    }));


    /**
     * Reads the installed APK at sourceDir. entries[0] is the channel_ match and entries[1] the
     * adm_channel_ match, following the order of the prefixes passed in.
     */
    private static ChannelInfo readChannelInfo() {
        ApplicationInfo app = ContextUtils.getApplicationInfo();
        String publicSourceDir = app.sourceDir;

        AppLogger.debug("从apk: %s", publicSourceDir);

        String[] entries = ChannelInfo.findZipEntryNames(publicSourceDir, new String[]{"META-INF/channel_",
                "META-INF/adm_channel_"});
        String channelStr = entries[0];
        ChannelInfo channelInfo = ChannelInfo.parse(channelStr);
        //渠道存在,才会有渠道主ID
        if (channelInfo != null && !StringUtils.isEmpty(entries[1])) {
            String admMasterChannelIdStr = entries[1];
            channelInfo.adMasterChannelId = ChannelInfo.extractMasterChannelId(admMasterChannelIdStr);
        }
        return channelInfo;
    }


    /**
     * 得到licenceId
     */
    public static String getLicenceId() {
        // The supplier yields either DEFAULT_CHANNEL or a channel that passed isValid, so v is
        // never null.
        ChannelInfo v = channelSupplier.get();
        return v.licenceId;
    }

    /**
     * 得到广告渠道号
     */
    public static String getAdCode() {
        ChannelInfo v = channelSupplier.get();
        return v.adCode;
    }

    /**
     * 得到渠道号
     */
    public static String getChannelCode() {
        ChannelInfo v = channelSupplier.get();
        return v.channelCode;
    }

    /**
     * Suffix of the plaintext that AccountCtrl.buildSecret encrypts ("openid#expireTime#suffix").
     * The channel data of this build names none, so it is empty.
     */
    public static String getSecretSuffix() {
        return "";
    }

    /**
     * Whether this build's channel skips the phone-binding step (the audio room then treats the user
     * as bound). The channel data of this build names no such channel, so none does.
     */
    public static boolean isBindPhoneExempt() {
        return false;
    }

    /**
     * 得到客户端版本号
     */
    public static String getClientVersion() {
        return clientVersionSupplier.get().getFirst();
    }


    public static boolean isHostSwitchEnabled() {
        return hostSwitchSupplier.get().get();
    }

    /**
     * 是否是测试环境
     */
    public static boolean isTestServer() {
        // When the host switch is on, test mode is reported whatever IS_TEST_SERVER says.
        if (isHostSwitchEnabled()) return true;
        return clientVersionSupplier.get().getSecond();
    }

}
