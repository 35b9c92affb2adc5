/*
 * Builds, once when the class loads, the file paths of the gift module's caches under the gift
 * resource directory, and creates the directories that hold them. Each cache file sits either
 * directly in the root or in its own subdirectory named after it. The static initializer runs
 * createDirs, so those directories exist before any path here can be read. createDirs can also be
 * called again to recreate directories that have been removed.
 */
package com.cyvozo.gift.common;

import com.quavatro.cyvozo.common.storage.StorageDirs;

import java.io.File;

public class CachePaths {
    /**
     * Paths are joined by plain concatenation, so rootDir must end with a separator for
     * giftResourcePath to land inside it rather than beside it.
     */
    private static final String rootDir = StorageDirs.getGiftResourceDir();

    /*礼物文件配置缓存*/
    public static final String giftResourcePath = rootDir + "giftResource.cache";

    /**
     * Ends with a separator, so spineGiftResourcePath contains two separators in a row;
     * java.io.File collapses them into one.
     */
    public static final String spineGiftDirName = "spineGiftResource" + File.separator;

    /*Spine类型礼物文件配置缓存*/
    public static final String spineGiftResourcePath = StorageDirs.getGiftResourceDir() + spineGiftDirName + File.separator + "spineGiftResource.cache";
    private static final String giftLabelDir = StorageDirs.getGiftResourceDir() + "giftLabelResource" + File.separator;

    /*礼物文件配置缓存*/
    public static final String giftLabelResourcePath = rootDir + "giftLabelResource.cache";
    /**
     * The dynamic-effect, free, letters, level-letter-times, gift wall and like caches all follow
     * one pattern: a subdirectory named after the cache, holding a single <name>.cache file.
     */
    private static final String giftDynamicInfoDir = StorageDirs.getGiftResourceDir() + "giftDynamicInfo" + File.separator;

    /*礼物动态特效文件配置缓存*/
    public static final String giftDynamicInfoPath = giftDynamicInfoDir + "giftDynamicInfo.cache";
    private static final String giftFreeInfoDir = StorageDirs.getGiftResourceDir() + "giftFreeInfo" + File.separator;
    public static final String giftFreeInfoPath = giftFreeInfoDir + "giftFreeInfo.cache";
    private static final String giftLettersInfoDir = StorageDirs.getGiftResourceDir() + "giftLettersInfo" + File.separator;
    public static final String giftLettersInfoPath = giftLettersInfoDir + "giftLettersInfo.cache";

    /**
     * The directory and file names spell giftleveLlettertimesInfo exactly as written; changing the
     * spelling would point at a new, empty location and existing cache files would no longer be
     * found.
     */
    private static final String giftLevelLetterTimesDir = StorageDirs.getGiftResourceDir() + "giftleveLlettertimesInfo" + File.separator;
    public static final String giftLevelLetterTimesPath = giftLevelLetterTimesDir + "giftleveLlettertimesInfo.cache";
    private static final String giftWallDir = StorageDirs.getGiftResourceDir() + "giftwallInfo" + File.separator;
    public static final String giftWallPath = giftWallDir + "giftwallInfo.cache";

    private static final String likeResourceDir = StorageDirs.getGiftResourceDir() + "likeResourceInfo" + File.separator;
    public static final String likeResourcePath = likeResourceDir + "likeResourceInfo.cache";

    private static final String enterRoomResourceDir = StorageDirs.getGiftResourceDir() + "enterroomResourceInfo" + File.separator;
    /**
     * Both enter-room caches share one directory. Renaming either file means cache files already
     * written under the old name are no longer read.
     */
    public static final String enterRoomResourcePath = enterRoomResourceDir + "enterroomResourceInfoV1.cache";
    public static final String enterRoomVehicleResourcePath = enterRoomResourceDir + "enterRoomVehicleResourceInfo.cache";

    static {
        // Runs on first access to any field, before a caller can open any cache path.
        createDirs();
    }

    /**
     * Creates the root and seven subdirectories, each only when missing; the enter-room directory
     * is not among them. mkdirs results are not checked, so this method reports nothing when
     * creation fails.
     */
    public static void createDirs() {
        File dirRoot = new File(rootDir);
        if (!dirRoot.exists()) {
            dirRoot.mkdirs();
        }

        /*礼物动态特效文件夹*/
        File dirServerInfo = new File(giftDynamicInfoDir);
        if (!dirServerInfo.exists()) {
            dirServerInfo.mkdirs();
        }

        /*免费礼物文件夹*/
        File dirFreeInfo = new File(giftFreeInfoDir);
        if (!dirFreeInfo.exists()) {
            dirFreeInfo.mkdirs();
        }

        /*礼物字母文件夹*/
        File dirLettersInfo = new File(giftLettersInfoDir);
        if (!dirLettersInfo.exists()) {
            dirLettersInfo.mkdirs();
        }

        /*礼物排名奖励文件夹*/
        File dirLevelLetterTimesInfo = new File(giftLevelLetterTimesDir);
        if (!dirLevelLetterTimesInfo.exists()) {
            dirLevelLetterTimesInfo.mkdirs();
        }

        /*礼物墙槽位图片文件夹*/
        File dirGiftWallInfo = new File(giftWallDir);
        if (!dirGiftWallInfo.exists()) {
            dirGiftWallInfo.mkdirs();
        }

        /*点赞资源图片文件夹*/
        File dirLikeResourceInfo = new File(likeResourceDir);
        if (!dirLikeResourceInfo.exists()) {
            dirLikeResourceInfo.mkdirs();
        }

        /*spine礼物文件夹*/
        File dirSpineGiftInfo = new File(rootDir + spineGiftDirName);
        if (!dirSpineGiftInfo.exists()) {
            dirSpineGiftInfo.mkdirs();
        }
    }
}
