/*
 * Holds one snapshot of live stream publishing status as a plain bean extending BaseModel, with a
 * getter and setter per field and no logic between them. Callers fill it field by field; nothing
 * here checks values or ties fields together.
 */
package com.quavatro.cyvozo.mechanism.log.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LivePublishStatusModel extends BaseModel {


    /**
     * Int fields default to 0, so an unset bitrate reads back the same as a measured zero.
     */
    private int bitrate;
    private int encoder;
    private int connect;
    private String domain;
    /**
     * capturefps, fps and delaytime start as empty strings, so their getters return "" rather than
     * null before any setter runs; other String fields such as domain start as null.
     */
    private String capturefps = "";
    private String fps = "";
    private String delaytime = "";
    private String streamid;
    private String server_ip;
    private int optimal_status;
    private String stream_type;
    /**
     * Held as an int, unlike the long start and finish times in PlayerLogModel.
     */
    private int timestamp;
    private String resolution;
    private String custom;
    /**
     * Also starts as an empty string, so its getter returns null only if a caller sets null.
     */
    private String multimediaSendBitrateJson = ""; //音视频码率
    private int exposure_value;
    /**
     * The exposure point is stored as a single String, so any coordinate format is up to the
     * caller.
     */
    private String exposure_point;

    public String getCustom() {
        return custom;
    }

    /**
     * Setters store the value as given, with no copying or checks; null is accepted for String
     * fields.
     */
    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getFps() {
        return fps;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public String getDelaytime() {
        return delaytime;
    }

    public void setDelaytime(String delaytime) {
        this.delaytime = delaytime;
    }

    public String getCapturefps() {
        return capturefps;
    }

    public void setCapturefps(String capturefps) {
        this.capturefps = capturefps;
    }

    public String getStreamid() {
        return streamid;
    }

    public void setStreamid(String streamid) {
        this.streamid = streamid;
    }

    public String getStream_type() {
        return stream_type;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public int getOptimal_status() {
        return optimal_status;
    }

    public void setOptimal_status(int optimal_status) {
        this.optimal_status = optimal_status;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getEncoder() {
        return encoder;
    }

    public void setEncoder(int encoder) {
        this.encoder = encoder;
    }

    public int getConnect() {
        return connect;
    }

    public void setConnect(int connect) {
        this.connect = connect;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getMultimediaSendBitrateJson() {
        return multimediaSendBitrateJson;
    }

    public void setMultimediaSendBitrateJson(String multimediaSendBitrateJson) {
        this.multimediaSendBitrateJson = multimediaSendBitrateJson;
    }

    /**
     * 测光曝光值
     */
    public int getExposure_value() {
        return exposure_value;
    }

    public void setExposure_value(int exposure_value) {
        this.exposure_value = exposure_value;
    }

    /**
     * 测光坐标值
     */
    public String getExposure_point() {
        return exposure_point;
    }

    public void setExposure_point(String exposure_point) {
        this.exposure_point = exposure_point;
    }
}
