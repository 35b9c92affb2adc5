/*
 * Holds one snapshot of push-stream status as private fields read and written through plain
 * getters and setters. The fields cover connection state, timestamp, encoder, bitrate, resolution,
 * frame rates, delay, stream identifiers, server address and exposure settings. It extends
 * BaseModel, so it also carries dm_error and error_msg. No accessor checks or converts anything;
 * each setter stores its argument as given and each getter returns it.
 */
package com.wellara.chorus.model;

public class LivePublishStatusModel extends BaseModel {
    private int connect;
    /**
     * As an int this holds at most 2147483647, which is enough for seconds since the epoch but not
     * for milliseconds; the getter and setter use int too.
     */
    private int timestamp;// 时间戳
    private int encoder;// 编码器
    private int bitrate;// 码率
    private String resolution;// 分辨率
    /**
     * These four strings start as empty text, while the other string fields start as null, so
     * reading them before any set gives "" rather than null.
     */
    private String fps = "";// 帧率
    private String delaytime = "";// 延迟
    private String capturefps = ""; // 采集帧率
    private String multimediaSendBitrateJson = ""; // 多媒体发送码率 JSON
    private String domain;// 推流域名
    private String streamid;
    private String stream_type;
    private String server_ip;
    private int optimal_status; // 推流链路是否是优调
    private String custom; // 自定义参数

    /**
     * The point is free text and the value is an int; nothing here checks the format or range of
     * either.
     */
    private String exposure_point; // 曝光点
    private int exposure_value; // 曝光值
	
    /**
     * Leaves each field at its initializer or at the Java default, which is 0 for ints and null
     * for the other strings.
     */
    public LivePublishStatusModel() {

    }

    public String getCustom(){
        return custom;
    }

    public void setCustom(String custom){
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

    /**
     * Returns the stored text unchanged; nothing in this class parses the JSON or checks that it
     * is valid.
     */
    public String getMultimediaSendBitrateJson() {
        return multimediaSendBitrateJson;
    }

    public void setMultimediaSendBitrateJson(String multimediaSendBitrateJson) {
        this.multimediaSendBitrateJson = multimediaSendBitrateJson;
    }

    public int getExposure_value() {
        return exposure_value;
    }

    public void setExposure_value(int exposure_value) {
        this.exposure_value = exposure_value;
    }

    public String getExposure_point() {
        return exposure_point;
    }

    public void setExposure_point(String exposure_point) {
        this.exposure_point = exposure_point;
    }
}
