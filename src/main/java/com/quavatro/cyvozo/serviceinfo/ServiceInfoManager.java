package com.quavatro.cyvozo.serviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.wellara.chorus.serviceinfo.model.ServerUrlModel;
import com.wellara.chorus.serviceinfo.model.ServiceInfoModel;
import com.wellara.chorus.serviceinfo.model.SwitchModel;

/**
 * The service info the server hands out: server urls by key, switches and the log id. The last
 * copy received is kept in the preferences and read back on first use.
 */
public final class ServiceInfoManager {
    private static final String PREFS = "cyvozo_service_info";
    private static final String KEY = "service_info";

    private static final ServiceInfoManager instance = new ServiceInfoManager();

    private ServiceInfoModel model;
    private boolean loaded;

    private ServiceInfoManager() {
    }

    public static ServiceInfoManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        Context context = ResourceUtils.getAppContext();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    /**
     * Reads the stored copy once.
     */
    public synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        SharedPreferences prefs = prefs();
        String json = prefs != null ? prefs.getString(KEY, null) : null;
        if (!TextUtils.isEmpty(json)) {
            model = SafeJsonUtils.fromJson(json, ServiceInfoModel.class);
        }
    }

    /**
     * Takes a service info JSON from the server and keeps it; text that does not parse is ignored.
     */
    public synchronized void update(String json) {
        ServiceInfoModel parsed = TextUtils.isEmpty(json) ? null : SafeJsonUtils.fromJson(json, ServiceInfoModel.class);
        if (parsed == null) {
            return;
        }
        loaded = true;
        model = parsed;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY, json).apply();
        }
    }

    /**
     * The url configured under key ("Upload_HOST/upload/image?"); without one, the key's host
     * part is resolved from the domain table (or the host setting).
     */
    public synchronized String getConfigValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return key;
        }
        load();
        if (model != null && model.servers != null) {
            for (ServerUrlModel server : model.servers) {
                if (server != null && key.equals(server.name) && !TextUtils.isEmpty(server.url)) {
                    return server.url;
                }
            }
        }
        return UrlHostResolver.INSTANCE.resolveUrl(key);
    }

    public synchronized String getLogId() {
        load();
        return model != null && model.logId != null ? model.logId : "";
    }

    /**
     * A signed-in user (uid > 0) reads the switch value, anyone else its default; a switch that is
     * not configured is off.
     */
    public synchronized boolean isSwitchOn(int uid, String name) {
        load();
        if (model == null || model.switchs == null || name == null) {
            return false;
        }
        for (SwitchModel s : model.switchs) {
            if (s != null && name.equals(s.name)) {
                return (uid > 0 ? s.switch_ : s.default_) != 0;
            }
        }
        return false;
    }

    public boolean isSwitchOnForUser(String name) {
        return isSwitchOn(UserManager.getInstance().getUid(), name);
    }
}
