/*
 * Banner entry parsed from JSON, with static helpers for two kinds of local storage.
 * storeBannerItem and getBannerItem round-trip a whole item through PreferenceCache as a Gson JSON
 * string under a caller-chosen key. storeOpenScreenShowCount and getOpenScreenShowCount keep an
 * integer show count in the default MMKV store, keyed by open-screen type plus item key.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.tencent.mmkv.MMKV;

public class BannerItemModel implements ProguardKeep {
    public String pic;
    public int id;

    //页面名称
    public String name;

    //首冲专享
    public boolean isFirstCharge;

    public long start;

    public long end;
    public long refresh;
    //跳转地址
    public String jmp_url;

    public String launcher_ad_file;

    public String pic2;

    @SerializedName("display_space_one")
    public String displaySpaceOne;
    @SerializedName("display_space_two")
    public String displaySpaceTwo;

    public static void storeBannerItem(String key, BannerItemModel model) {
        if (model == null) {
            // A null model is stored as an empty string, which getBannerItem reads back as null.
            PreferenceCache.getInstance().putString(key, "");
        } else {
            String json = new Gson().toJson(model);
            PreferenceCache.getInstance().putString(key, json);
        }
        // Commits after either branch, so the clearing write and the JSON write both persist.
        PreferenceCache.getInstance().commitEdits();
    }

    public static BannerItemModel getBannerItem(String key) {
        String json = PreferenceCache.getInstance().getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, BannerItemModel.class);
    }

    public static void storeOpenScreenShowCount(String openScreenImageType, String key, int count) {
        MMKV mmkv = MMKV.defaultMMKV();
        //删除同开屏类型，不是同一个图片的数据，值永远只会保存最新的一个图片展示的次数。
        String[] keys = mmkv.allKeys();
        if (keys != null && keys.length > 0) {
            for (String tmp : keys) {
                // Only keys of the form type + "_" + other key are removed; the current key stays.
                if (tmp.startsWith(openScreenImageType + "_")) {
                    if (!tmp.equals(openScreenImageType + "_" + key)) {
                        mmkv.remove(tmp);
                        Logger.log("LauncherAD：delete key：" + tmp);
                    }
                }
            }
        }
        // Example: type T and key p1 store the count under T_p1, after any T_p0 entry has been
        // deleted above. getOpenScreenShowCount must be given this combined key and returns 0 when
        // it is absent.
        String finalKey = openScreenImageType + "_" + key;
        int showCount = count;
        mmkv.putInt(finalKey, showCount);
        mmkv.commit();
    }

    public static int getOpenScreenShowCount(String openScreenImagePicKey) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getInt(openScreenImagePicKey, 0);
    }

}
