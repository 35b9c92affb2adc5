/*
 * Turns request paths whose first segment names a host type into full URLs, using one process-wide
 * host map held by a lazily created singleton. The map is installed from outside through
 * setUpHostMap. In the test environment, reported by HostUpdateManager, lookups prefer a
 * "Test"-prefixed entry and fall back to the plain one.
 */
package com.galleza.common.host.helper;

import android.text.TextUtils;

import com.galleza.common.host.manager.HostUpdateManager;

import java.util.LinkedHashMap;

public class ApiUrlHelper {
    private LinkedHashMap<String, String> map;

    private ApiUrlHelper() {
    }

    /**
     * The instance is created on the first getInstance call; class initialization makes this
     * happen exactly once.
     */
    private static class SingletonHolder {
        static ApiUrlHelper helper = new ApiUrlHelper();
    }

    public static ApiUrlHelper getInstance() {
        return SingletonHolder.helper;
    }

    /**
     * True only after a non-empty map has been installed.
     */
    public boolean isHostInit() {
        return map != null && !map.isEmpty();
    }

    /**
     * 设置请求服务Host map.
     *
     * @param map host map
     */
    public void setUpHostMap(LinkedHashMap<String, String> map) {
        this.map = map;
    }

    /**
     * Example: in test, "App_HOST/api/resource/common" gives first segment "App_HOST", looked up
     * as "TestApp", then "App". The found value replaces "App_HOST" in the string. Unchanged
     * results: a url with no slash, a leading slash (empty first segment) or no matching entry. An
     * empty url gives "".
     */
    public String getUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (map == null || map.isEmpty()) {
            return url;
        }
        String[] split = null;
        if (url.contains("/")) {
            split = url.split("/");
        }
        if (split == null || split.length == 0) {
            return url;
        }
        String appName = split[0];
        if (TextUtils.isEmpty(appName)) {
            return url;
        }
        //测试环境请求时间戳直接调用测试环境的host
        if (isTest() && url.contains("/time/getconfig")) {
            url = url.replace(appName, getTestInkeHost());
            return url;
        }
        String hostPath = getEnvironmentHost(appName);
        if (TextUtils.isEmpty(hostPath)) {
            return url;
        }
        url = url.replace(appName, hostPath);
        return url;
    }

    private boolean isTest() {
        return HostUpdateManager.ins().isTest();
    }

    /**
     * 通过host_type返回环境对应的host
     *
     * @param key host类型
     * @return 对应环境的host，没有则返回空字符串
     */
    public String getEnvironmentHost(String key) {
        // key must be non-null; stripping "_HOST" makes "App_HOST" and "App" find the same entry.
        if (key.contains("_HOST")) {
            key = key.replace("_HOST", "");
        }
        if (map == null) {
            return "";
        }
        if (!isTest()) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            return "";
        }
        // Test environment: the "Test" entry wins, then the plain entry, else "".
        String testKey = "Test" + key;
        if (map.containsKey(testKey)) {
            return map.get(testKey);
        }
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return "";
    }

    /**
     * 获取H5服务Host
     *
     * @return String;
     */
    public String getH5Host() {
        String h5Key = "H5";
        return getEnvironmentHost(h5Key);
    }

    /**
     * 获取MainHost
     *
     * @return String;
     */
    public String getMainHost() {
        String mainKey = "Main";
        return getEnvironmentHost(mainKey);
    }

    /**
     * shareUrl must be non-null; when no H5 host is mapped, getH5Host returns "" and the default
     * prefix is simply removed.
     */
    public String getShareTargetUrl(String shareUrl) {
        String h5DefaultUrl = "https://h5.example";
        if (shareUrl.contains(h5DefaultUrl)) {
            String h5Url = getH5Host();
            shareUrl = shareUrl.replace(h5DefaultUrl, h5Url);
        }
        return shareUrl;
    }

    private String getTestInkeHost() {
        return "http://serviceinfo.test.example";
    }
}
