/*
 * Fetches the host map used for URL rewriting, installs it into ApiUrlHelper and caches it as JSON
 * in SharedPreferences. setBuilder must supply a Config first. getUpdateHost starts one request
 * thread per configured ip, then runs a countdown timer whose ticks poll serverMap, which only
 * setServerMap fills. A non-null map seen at a tick ends the wait with success; otherwise the
 * timer's end falls back to the cached map. setHostFromLocal installs the cache with no request,
 * and the nested Builder assembles the Config.
 */
package com.galleza.common.host.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galleza.common.host.HostUpdateCallback;
import com.galleza.common.host.config.Config;
import com.galleza.common.host.helper.ApiUrlHelper;
import com.galleza.common.host.retrofit.HostReqThread;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;

/**
 * Requests the host map from every configured ip and polls for a result for up to sUpdateTimeout
 * ms. If none arrives, it falls back to the host map cached in SharedPreferences.
 */
public class HostUpdateManager {

    /**
     * 请求host并存储到SharedPreferences 的key
     *
     * @return key
     */
    private String getSpKey() {
        // Used both as the preferences file name and as the entry key inside it.
        return "host_info_v2";
    }

    private static class SingletonHolder {
        private static final HostUpdateManager INSTANCE = new HostUpdateManager();
    }

    public static HostUpdateManager ins() {
        return SingletonHolder.INSTANCE;
    }

    private static final Gson gson = new Gson();
    //采用原子操作，解决多线程问题
    private volatile AtomicLong sUpdateTimeout = new AtomicLong(5000);
    /**
     * Reused when non-null; releaseTimer nulls it after each success or finish, so the next call
     * builds a timer with the current timeout.
     */
    private CountDownTimer countDownTimer;
    private Config config;
    /**
     * null means no response has been parsed yet. setServerMap overwrites it, so with several ips
     * the latest result before a tick wins.
     */
    private LinkedHashMap<String, String> serverMap = null;

    /**
     * 设置builder;
     *
     * @param builder Config
     */
    public void setBuilder(Config builder) {
        this.config = builder;
    }

    /**
     * callback may be null. With no config it calls onError with true as the second argument and
     * returns without waiting.
     */
    public void getUpdateHost(final HostUpdateCallback callback) {
        if (config == null) {
            if (callback != null) {
                callback.onError(new Throwable("请初始化，直接退出"), true);
            }
            Log.e("HostUpdateManager", "config is null，请初始化，直接退出");
            return;
        }
        if (serverMap != null) {
            // Cleared so a map from an earlier run is not taken as this run's response.
            serverMap = null;
        }
        doRequestHost();
        // The cache is read after the requests start. If it is missing or empty, the wait grows
        // from 5000 to 15000 ms, which is 150 polls at 100 ms instead of 50.
        final LinkedHashMap<String, String> cacheModel = getHostUpdateItem();
        if (cacheModel == null || cacheModel.isEmpty()) {
            sUpdateTimeout.set(15000L);
        }
        // CountDownTimer needs a Looper on the calling thread. Looper.prepare throws if this
        // thread already has one, so it is only called when there is none. The matching
        // Looper.loop below blocks this thread until the timer ends and quits it.
        final boolean ownLooper = Looper.myLooper() == null;
        if (ownLooper) {
            Looper.prepare();
        }
        if (countDownTimer == null) {
            // Polls every 100 ms for sUpdateTimeout ms.
            countDownTimer = new CountDownTimer(sUpdateTimeout.get(), 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.e("HostUpdateManager", "countDownTimer onTick serverMap.size()=" + (serverMap == null ? "null" : serverMap.size()));
                    if (serverMap == null) {
                        return;
                    }
                    ApiUrlHelper.getInstance().setUpHostMap(serverMap);
                    storeHostUpdateItem(serverMap);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    // Cancelling here stops further ticks and onFinish, so success is reported
                    // once.
                    releaseTimer();
                    if (ownLooper) {
                        // Ends the Looper.loop below so getUpdateHost returns on this thread;
                        // onFinish does the same.
                        Looper.myLooper().quit();
                    }
                }

                @Override
                public void onFinish() {
                    Log.e("HostUpdateManager", "countDownTimer onFinish serverMap.size()=" + (serverMap == null ? "null" : serverMap.size()));
                    // A non-null map here arrived after the last tick, so it is installed and
                    // stored now.
                    if (serverMap != null && !serverMap.isEmpty()) {
                        ApiUrlHelper.getInstance().setUpHostMap(serverMap);
                        storeHostUpdateItem(serverMap);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        // Falls back to the cache when one exists, but onError is still called;
                        // its second argument is true only when no cache was available.
                        if (cacheModel != null && !cacheModel.isEmpty()) {
                            ApiUrlHelper.getInstance().setUpHostMap(cacheModel);
                        }
                        if (callback != null) {
                            callback.onError(new Throwable("网络请求失败或超时，并且没有缓存host信息，直接退出"), cacheModel == null || cacheModel.isEmpty());
                        }
                    }
                    releaseTimer();
                    if (ownLooper) {
                        Looper.myLooper().quit();
                    }
                }
            };
        }
        // Cancelling first makes a leftover timer restart from its full duration.
        countDownTimer.cancel();
        countDownTimer.start();

        if (ownLooper) {
            Looper.loop();
        }
    }


    /**
     * Starts one thread per ip, named HostReqThread0, HostReqThread1 and so on. With no ips
     * nothing is requested and the timer runs out to onFinish.
     */
    private void doRequestHost() {
        if (config == null || config.getIps() == null || config.getIps().length == 0) {
            return;
        }
        int length = config.getIps().length;
        for (int i = 0; i < length; i++) {
            new HostReqThread("HostReqThread" + i, config.getIps()[i]).start();
        }
    }

    /**
     * Returns null for empty text or when Gson throws on malformed JSON; callers treat null as no
     * map.
     */
    private LinkedHashMap<String, String> parseJson(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            Type listType = new TypeToken<LinkedHashMap<String, String>>() {
            }.getType();
            return gson.fromJson(data, listType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 通过本地缓存的map设置host
     *
     * @return boolean;
     */
    public synchronized boolean setHostFromLocal() {
        // Returns whether ApiUrlHelper holds a non-empty map afterwards, which can be true from an
        // earlier map even when the cache is empty.
        LinkedHashMap<String, String> localMap = getHostUpdateItem();
        if (localMap != null) {
            if (!localMap.isEmpty()) {
                ApiUrlHelper.getInstance().setUpHostMap(localMap);
            }
        }
        return ApiUrlHelper.getInstance().isHostInit();
    }

    /**
     * 存储环境服务器Host到SharedPreferences
     *
     * @param map host map
     */
    private void storeHostUpdateItem(LinkedHashMap<String, String> map) {
        if (getSharedPreferences() == null) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (editor == null) {
            return;
        }
        // A null map stores an empty string, which getHostUpdateItem reads back as no cache.
        if (map == null) {
            editor.putString(getSpKey(), "");
        } else {
            ApiUrlHelper.getInstance().setUpHostMap(map);
            editor.putString(getSpKey(), gson.toJson(map));
        }
        // apply commits the in-memory preferences at once and writes the file in the background.
        editor.apply();

    }

    /**
     * 获取HostMap
     *
     * @return map
     */
    private LinkedHashMap<String, String> getHostUpdateItem() {
        if (getSharedPreferences() == null) {
            return null;
        }
        String json = getSharedPreferences().getString(getSpKey(), "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return parseJson(json);
    }

    private SharedPreferences getSharedPreferences() {
        if (config == null || config.getContext() == null) {
            return null;
        }
        // MODE_PRIVATE limits the file to this app.
        return config.getContext().getSharedPreferences(getSpKey(), Context.MODE_PRIVATE);
    }

    public void setServerMap(String content) {
        Log.w("HostUpdateManager", "----------setServerMap----------");
        // Empty content leaves any earlier serverMap in place; malformed JSON sets it to null.
        if (content == null || TextUtils.isEmpty(content)) {
            return;
        }
        serverMap = parseJson(content);
    }

    public boolean isHostInit() {
        return ApiUrlHelper.getInstance().isHostInit();
    }

    private void releaseTimer() {
        if (countDownTimer != null) {
            Log.d("HostUpdateManager", "----------releaseTimer----------");
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public boolean isTest() {
        return (config != null && config.isTest());
    }

    public OkHttpClient getOkHttpClient() {
        return config == null ? null : config.getOkHttpClient();
    }

    public String getKey() {
        return config == null ? "" : config.getKey();
    }

    /**
     * build passes the fields to Config without checking them; context and ips are marked
     * required, while the optional ones may stay null.
     */
    public static class Builder {
        //必要字段
        private Context context;
        private String[] ips;
        //可选字段
        private String key;//请求host设置参数校验
        private Boolean isTest;//是否是测试环境
        private OkHttpClient client;


        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setIps(String[] ips) {
            this.ips = ips;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setTest(Boolean test) {
            isTest = test;
            return this;
        }

        public Builder setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Config build() {
            return new Config(context, ips, key, isTest, client);
        }
    }
}
