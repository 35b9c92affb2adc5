package com.quavatro.cyvozo.mechanism.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.mechanism.shuzilm.ShuzilmManager;

/**
 * Facts about the installed app: its version and the device id (smid).
 */
public class AppInfoManager {

    /**
     * Told once the smid is known, for callers that found it empty.
     */
    public interface SmidChangeListener {
        void onSmidChanged();
    }

    private static final AppInfoManager INSTANCE = new AppInfoManager();

    private SmidChangeListener smidChangeListener;

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public String getSmid() {
        return ShuzilmManager.getImpl().getSmid();
    }

    /**
     * Keeps listener until removed; it is called at once when the smid is already there.
     */
    public synchronized void setOnSmidChangeListener(SmidChangeListener listener) {
        smidChangeListener = listener;
        if (listener != null && !TextUtils.isEmpty(getSmid())) {
            listener.onSmidChanged();
        }
    }

    public synchronized void removeOnSmidChangeListener() {
        smidChangeListener = null;
    }

    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * "versionName(versionCode)" of the app.
     */
    public String getAppInfo() {
        PackageInfo info = packageInfo();
        if (info == null) {
            return "";
        }
        return getVersionName() + "(" + info.versionCode + ")";
    }

    private PackageInfo packageInfo() {
        Context context = ContextUtils.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
