package com.quavatro.cyvozo.tracker;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * Supplied by the host app; when Trackers has no config, TrackerAtomManager sends "" for every
 * field read from it.
 */
public interface TrackerConfig {

    /**
     * 上传地址
     * @return 上传地址
     */
    public String getUploadUrl();

    /**
     * 获取app version
     */
    public String getCv();


    public String getLc();


    /**
     * 获取user id
     */
    public String getUid();


    /**
     * 获取CC
     */
    public String getCC();

    public String getDevi();

    public String getSmid();


    /**
     * 获取 source info
     * @return 默认为""
     */
    default String getSourceInfo() {
        return "";
    }

    default String getMdPath() {return "";}

    /**
     * 是否输出debug级别log
     * @return 默认false
     */
    default boolean isDebuggable() {
        return false;
    }

    /**
     * 获取附加参数
     * @return 可以为null, 注意线程安全
     */
    default HashMap<String, String> getExtras() {
        return null;
    }


    /**
     *  获取biz
     */
    default String getBiz() {
        return "";
    }


    default int getRetryInterval() {
        return 0;
    }


    /**
     * 获取oaid
     */
    String getOaid();

    /**
     * 获取定义的 OkHttpClient
     * @return 可以为null
     */
    default OkHttpClient getOkHttpClient() {
        return null;
    }

}
