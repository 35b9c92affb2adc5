package com.quavatro.cyvozo.mechanism.shuzilm;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.ContextUtils;

import java.util.UUID;

/**
 * The device id (smid) that tracking and requests carry. The device-fingerprint SDK that issued it is
 * not part of the app, so the id is made once per installation and kept.
 */
public class ShuzilmManager {

    private static final ShuzilmManager IMPL = new ShuzilmManager();
    private static final String PREF_NAME = "shuzilm";
    private static final String KEY_SMID = "smid";

    private volatile String smid;

    public static ShuzilmManager getImpl() {
        return IMPL;
    }

    public synchronized String getSmid() {
        if (smid != null) {
            return smid;
        }
        Context context = ContextUtils.getAppContext();
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_SMID, null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_SMID, id).apply();
        }
        smid = id;
        return id;
    }
}
