/*
 * Works out one app root folder, placed in external app storage when it is mounted and available
 * and in internal storage otherwise, plus a second root under the system cache folder. It then
 * derives many named subfolders from those roots as static final fields. The fields are filled in
 * declaration order while the class loads, and the static block near the end creates every folder
 * once all of them are set. getCacheSize and clearCacheDirs treat the same eight folders as
 * clearable cache; clearing deletes them and then recreates the whole tree.
 */
package com.quavatro.cyvozo.common.storage;

import android.content.Context;
import android.os.Environment;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

import java.io.File;

/**
 * All paths are built once at class load and end with the separator, so subfolders are made by
 * plain concatenation. Loading the class needs ContextUtils.getContext() to return a context.
 */
@Deprecated
public final class StorageDirs {

    //根目录
    private static final String rootDir = buildRootDir();

    private static String buildRootDir() {
        // The test server gets its own folder, e.g. ".../galleza.test/", which keeps test and
        // release data apart. The choice is made once at class load, so switching servers later
        // does not move it.
        String apiHost = ChannelConfig.isTestServer() ? "galleza.test" : "galleza";
        return resolveFilesDir() + File.separator + apiHost + File.separator;
    }

    public static String getRootDir() {
        return rootDir;
    }

    //缓存目录，将一些文件放在Android可以在空间不足时自动清除的目录中
    private static final String cacheRoot = buildCacheRoot();

    private static String buildCacheRoot() {
        // Uses the same test-server split as rootDir, but under getSystemCacheDir() instead of the
        // files folder.
        String apiHost = ChannelConfig.isTestServer() ? "galleza.test" : "galleza";
        return getSystemCacheDir() + File.separator + apiHost + File.separator;
    }

    private static String getCacheRoot() {
        return cacheRoot;
    }

    /**
     * Built from rootDir, not cacheRoot, so it lives with the other data folders rather than in
     * the system cache.
     */
    private static final String cacheDir = buildCacheDir();

    private static String buildCacheDir() {
        return getRootDir() + "cache" + File.separator;
    }

    public static String getCacheDir() {
        return cacheDir;
    }


    //(图片文件夹)
    private static final String newImageDir = buildNewImageDir();

    private static String buildNewImageDir() {
        return getRootDir() + "newImage" + File.separator;
    }

    public static String getNewImageDir() {
        return newImageDir;
    }

    //图片缓存目录(GIF动画图)
    private static final String gifDir = buildGifDir();

    private static String buildGifDir() {
        return getRootDir() + "gif" + File.separator;
    }

    public static String getGifDir() {
        return gifDir;
    }

    //存伴奏和歌曲文件
    private static final String accompDir = buildAccompDir();

    private static String buildAccompDir() {
        return getRootDir() + "accomp" + File.separator;
    }

    public static String getAccompDir() {
        return accompDir;
    }

    //歌词存放目录
    private static final String lyricDir = buildLyricDir();

    private static String buildLyricDir() {
        return getRootDir() + "lyric" + File.separator;
    }

    public static String getLyricDir() {
        return lyricDir;
    }

    //视频直播录制的视频存放目录
    private static final String liveRecordDir = buildLiveRecordDir();

    private static String buildLiveRecordDir() {
        return getRootDir() + "liverecord" + File.separator;
    }

    public static String getLiveRecordDir() {
        return liveRecordDir;
    }

    //DRC文件存放目录
    private static final String drcDir = buildDrcDir();

    private static String buildDrcDir() {
        return getRootDir() + "drc" + File.separator;
    }

    public static String getDrcDir() {
        return drcDir;
    }

    private static final String userDir = buildUserDir();

    private static String buildUserDir() {
        return getRootDir() + "user" + File.separator;
    }

    public static String getUserDir() {
        return userDir;
    }

    private static final String apkDir = buildApkDir();

    private static String buildApkDir() {
        return getRootDir() + "apk" + File.separator;
    }

    public static String getApkDir() {
        return apkDir;
    }

    private static final String audioDir = buildAudioDir();

    private static String buildAudioDir() {
        return getRootDir() + "audio" + File.separator;
    }

    public static String getAudioDir() {
        return audioDir;
    }

    private static final String logDir = buildLogDir();

    private static String buildLogDir() {
        return getRootDir() + "log" + File.separator;
    }

    public static String getLogDir() {
        return logDir;
    }

    private static final String splashDir = buildSplashDir();

    private static String buildSplashDir() {
        // Reads newImageDir through its getter, which returns null if this field is ever moved
        // above newImageDir.
        return getNewImageDir() + "splash" + File.separator;
    }

    public static String getSplashDir() {
        return splashDir;
    }

    // inkehof的缓存目录
    private static final String inkehofDir = buildInkehofDir();

    private static String buildInkehofDir() {
        return getNewImageDir() + "inkehof" + File.separator;
    }

    public static String getInkehofDir() {
        return inkehofDir;
    }

    // 视频信息
    private static final String videoDataDir = buildVideoDataDir();

    private static String buildVideoDataDir() {
        return getRootDir() + "videodata" + File.separator;
    }

    public static String getVideoDataDir() {
        return videoDataDir;
    }

    // phone info
    private static final String phoneInfoDir = buildPhoneInfoDir();

    private static String buildPhoneInfoDir() {
        return getRootDir() + "phoneinfo" + File.separator;
    }

    public static String getPhoneInfoDir() {
        return phoneInfoDir;
    }

    private static final String shortVideoDir = buildShortVideoDir();

    private static String buildShortVideoDir() {
        return getRootDir() + "shortVideo" + File.separator;
    }

    public static String getShortVideoDir() {
        return shortVideoDir;
    }

    private static final String vrDir = buildVrDir();

    private static String buildVrDir() {
        return getRootDir() + "vr" + File.separator;
    }

    public static String getVrDir() {
        return vrDir;
    }

    // 依赖 vrDir，必须在其之后初始化
    private static final String voiceDir = buildVoiceDir();

    private static String buildVoiceDir() {
        return getVrDir() + "voice" + File.separator;
    }

    private static final String resourceDir = buildResourceDir();

    private static String buildResourceDir() {
        return getVrDir() + "resource" + File.separator;
    }

    public static String getResourceDir() {
        return resourceDir;
    }

    private static final String videoDir = buildVideoDir();

    private static String buildVideoDir() {
        return getVrDir() + "video" + File.separator;
    }

    private static final String followVideoDir = buildFollowVideoDir();

    private static String buildFollowVideoDir() {
        return getVrDir() + "video" + File.separator + "follow" + File.separator;
    }

    public static String getVideoDir() {
        return videoDir;
    }

    private static final String musicDir = buildMusicDir();

    private static String buildMusicDir() {
        return getVrDir() + "music" + File.separator;
    }

    public static String getMusicDir() {
        return musicDir;
    }

    private static final String videoEditDir = buildVideoEditDir();

    private static String buildVideoEditDir() {
        return getVrDir() + "videoedit" + File.separator;
    }

    public static String getVideoEditDir() {
        return videoEditDir;
    }


    private static final String effectsDir = buildEffectsDir();

    private static String buildEffectsDir() {
        return getVrDir() + "effects" + File.separator;
    }

    public static String getEffectsDir() {
        return effectsDir;
    }

    private static final String giftResourceDir = buildGiftResourceDir();

    private static String buildGiftResourceDir() {
        // One of the few folders placed under cacheRoot instead of rootDir.
        return getCacheRoot() + "giftResource" + File.separator;
    }

    public static String getGiftResourceDir() {
        return giftResourceDir;
    }

    // v2 资源下载根目录
    private static final String v2ResourceDownDir = buildV2ResourceDownDir();

    private static String buildV2ResourceDownDir() {
        return getRootDir() + "V2ResourceDown" + File.separator;
    }

    public static String getV2ResourceDownDir() {
        return v2ResourceDownDir;
    }

    private static final String lovalVideoCutDir = buildLovalVideoCutDir();

    private static String buildLovalVideoCutDir() {
        return getRootDir() + "lovalvideocut" + File.separator;
    }

    public static String getLovalVideoCutDir() {
        return lovalVideoCutDir;
    }

    private static final String sdkLogDir = buildSdkLogDir();

    private static String buildSdkLogDir() {
        return getRootDir() + "sdklog" + File.separator;
    }

    public static String getSdkLogDir() {
        return sdkLogDir;
    }

    private static final String accompV2Dir = buildAccompV2Dir();

    private static String buildAccompV2Dir() {
        return getRootDir() + "accomp_v2" + File.separator;
    }

    public static String getAccompV2Dir() {
        return accompV2Dir;
    }

    private static final String skillDir = buildSkillDir();

    private static String buildSkillDir() {
        return getNewImageDir() + "skill" + File.separator;
    }

    public static String getSkillDir() {
        return skillDir;
    }

    private static final String launchVideoDir = buildLaunchVideoDir();

    private static String buildLaunchVideoDir() {
        return getRootDir() + "launchVideo" + File.separator;
    }

    public static String getLaunchVideoDir() {
        return launchVideoDir;
    }

    private static final String skinDir = buildSkinDir();

    private static String buildSkinDir() {
        return getRootDir() + "skin" + File.separator;
    }

    public static String getSkinDir() {
        return skinDir;
    }

    public static String getEnterRDir() {
        // Built on every call and without a trailing separator. Because cacheRoot already ends in
        // one, the result has two in a row, such as "<cache>/<host>//enterR"; java.io.File
        // collapses the repeat.
        return getCacheRoot() + File.separator + "enterR";
    }

    public static String getEnterVehicleResDir() {
        return getCacheRoot() + File.separator + "enterVehicleRes";
    }

    public static String getCacheSize() {
        long totalSizeLong = 0;
        // Sums only the files directly inside each folder, so files in newImage/splash and the
        // other nested image folders are not counted. A total under 1 KB shows as an empty string.
        totalSizeLong += FileUtils.getDirectorySize(new File(getNewImageDir()));
        totalSizeLong += FileUtils.getDirectorySize(new File(getLiveRecordDir()));
        totalSizeLong += FileUtils.getDirectorySize(new File(getApkDir()));
        totalSizeLong += FileUtils.getDirectorySize(new File(getAudioDir()));
        totalSizeLong += FileUtils.getDirectorySize(new File(getShortVideoDir()));
        totalSizeLong += FileUtils.getDirectorySize(new File(getMusicDir()));
        totalSizeLong += FileUtils.getDirectorySize(new File(getEffectsDir()));
        totalSizeLong += FileUtils.getDirectorySize(new File(getSdkLogDir()));

        return FileUtils.formatSize(totalSizeLong);
    }

    public static void clearCacheDirs() {
        // Deletes the same eight folders that getCacheSize measures, so the two lists need to
        // change together.
        deleteByPath(getNewImageDir());
        deleteByPath(getLiveRecordDir());
        deleteByPath(getApkDir());
        deleteByPath(getAudioDir());
        deleteByPath(getShortVideoDir());
        deleteByPath(getMusicDir());
        deleteByPath(getEffectsDir());
        deleteByPath(getSdkLogDir());
        // Recreates every folder, including the ones nested under newImage that the delete above
        // removed.
        StorageDirs.createDirectories();
    }

    /**
     * Creates only what is missing. Because mkdirs also makes missing parents, the order of the
     * calls does not affect which folders end up existing.
     */
    public static void createDirectories() {
        ensureDirectory(getRootDir());
        ensureDirectory(getCacheRoot());
        ensureDirectory(getCacheDir());
        ensureDirectory(getNewImageDir());
        ensureDirectory(getGifDir());
        ensureDirectory(getAccompDir());
        ensureDirectory(getLyricDir());
        ensureDirectory(getLiveRecordDir());
        ensureDirectory(getDrcDir());
        ensureDirectory(getUserDir());
        ensureDirectory(getApkDir());
        ensureDirectory(getAudioDir());
        ensureDirectory(getLogDir());
        ensureDirectory(getSplashDir());
        ensureDirectory(getInkehofDir());
        ensureDirectory(getVideoDataDir());
        ensureDirectory(getPhoneInfoDir());
        ensureDirectory(getShortVideoDir());
        ensureDirectory(getVrDir());
        ensureDirectory(getResourceDir());
        ensureDirectory(getVideoDir());
        ensureDirectory(getMusicDir());
        ensureDirectory(getVideoEditDir());
        ensureDirectory(getEffectsDir());
        ensureDirectory(getGiftResourceDir());
        ensureDirectory(getV2ResourceDownDir());
        ensureDirectory(getLovalVideoCutDir());
        ensureDirectory(getSdkLogDir());
        ensureDirectory(getAccompV2Dir());
        ensureDirectory(getSkillDir());
        ensureDirectory(getLaunchVideoDir());
        ensureDirectory(getSkinDir());
        ensureDirectory(getRecorderLogDir());
    }

    private static String resolveFilesDir() {
        // Evaluated afresh on each call. rootDir reads it once at class load, while clearAppData
        // reads it every time, so the two can land on different storage if the mount state changes
        // in between.
        Context context = ContextUtils.getContext();
        String filesDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalFilesDir can return null even while storage is mounted, hence the inner
            // fallback to internal storage.
            File external = context.getExternalFilesDir(null);
            if (null != external) {
                filesDir = external.getAbsolutePath();
            } else {
                File internal = context.getFilesDir();
                filesDir = internal.getAbsolutePath();
            }
        } else {
            File internal = context.getFilesDir();
            filesDir = internal.getAbsolutePath();
        }
        return filesDir;
    }

    public static String getSystemCacheDir() {
        Context context = ContextUtils.getContext();
        // Always the internal cache folder; unlike resolveFilesDir, there is no external choice.
        return context.getCacheDir().getAbsolutePath();
    }

    public static void ensureDirectory(String path) {
        File fileDir = new File(path);
        // An existing folder is left as it is, and any missing parents are created along with it.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    public static boolean deleteRecursively(File path) {
        if (null == path) {
            return false;
        }
        if (!path.exists()) {
            return false;
        }
        // Returns whether path itself was removed. A failed child delete is not reported directly,
        // but it leaves the folder non-empty, so the final delete returns false.
        if (path.isFile()) {
            return path.delete();
        } else if (path.isDirectory()) {
            // 目录下的所有文件、文件夹列表
            File[] files = path.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    // Nested folders go through deleteByPath, whose catch turns an exception
                    // deeper down into false for that branch while this loop carries on.
                    StorageDirs.deleteByPath(file.getAbsolutePath());
                }
            }
            // 文件夹已清空，删除
            return path.delete();
        } else {
            return false;
        }
    }

    public static boolean deleteByPath(String path) {
        // A null or blank path returns false before any File is made.
        if (path == null || path.trim().length() == 0) {
            return false;
        }
        try {
            File dir = new File(path);
            return deleteRecursively(dir);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Declared below the other methods but still above the static block, which is what lets
     * createDirectories find it already set.
     */
    private static final String recorderLogDir = buildRecorderLogDir();

    private static String buildRecorderLogDir() {
        return getRootDir() + "recorder_log" + File.separator;
    }

    public static String getRecorderLogDir() {
        return recorderLogDir;
    }

    // 所有目录字段初始化完成后再创建目录
    static {
        createDirectories();
    }


    /**
     * 清除app的所有数据
     */
    public static void clearAppData() {
        // Rebuilds both paths from the current storage state and test-server flag, each with its
        // own folder name. Both deletes run even if the first fails, and nothing is recreated
        // afterwards.
        String apiHost = ChannelConfig.isTestServer() ? "com.galleza.emperor.test" : "com.galleza.emperor";
        deleteByPath(resolveFilesDir() + File.separator + apiHost);
        String cachePath = ChannelConfig.isTestServer() ? "com.galleza.emperor.cache.test" : "com.galleza.emperor.cache";
        deleteByPath(getSystemCacheDir() + File.separator + cachePath);
    }

}
