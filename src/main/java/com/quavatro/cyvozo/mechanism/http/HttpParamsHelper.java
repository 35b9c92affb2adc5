package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.atom.DeviceInfoManager;
import com.quavatro.cyvozo.atom.HttpParams;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common parameters (device, version, user) that requests carry, as a map.
 */
public class HttpParamsHelper {

    /**
     * The common parameters reported to the device info store (the same as HttpClient.getCommonParams()).
     */
    public static Map<String, String> getBaseParams(String url) {
        Map<String, String> map = new LinkedHashMap<>();
        HttpParams params = DeviceInfoManager.getInstance().getParams().toHttpParams();
        JSONObject json = params == null ? null : params.getJsonObj();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    /**
     * The parameters a request to url adds to its own: a copy of base.
     */
    public static Map<String, String> getCommonParams(String url, Map<String, String> base) {
        return base == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(base);
    }
}
