/*
 * Holds one playback log record as private fields behind getters and setters. The fields cover
 * stream id, domain, server and ip, video size, bitrate, buffering count and duration, connection
 * time, start and finish times, smoothing-buffer values and free-form parameters. It extends
 * BaseModel, so it also carries dm_error and error_msg. Every accessor stores or returns its field
 * directly. pz_buff and pz_diff each have two pairs of accessors that touch the same field.
 */
package com.wellara.chorus.model;

public class PlayerLogModel extends BaseModel{
    private int bitrate;//码率
    private int buf_d;//缓冲时长
    private int buf_t;//缓冲次数
    private int conn;//连接时长
    private int height;//视频高度
    /**
     * Being a boolean, this field's getter is named isOptimize rather than getOptimize.
     */
    private boolean optimize;//是否优调
    private int status;//状态
    private int width;//视频宽度
    /**
     * start and finish are stored as long numbers, while enter on the entry time is kept as a
     * String, so the three times do not share a type.
     */
    private long start;//开始时间
    private long finish;//结束时间
    private String id;//流id
    private String parameter;//播放参数
    private String domain;//播放服务器地址
    private String server;//服务器
    private String ip;
    private String custom;//自定义参数
    private String enter;//进房时间
    private int pz_buff; //平滑缓冲区;
    private int pz_diff; //与直播延迟时间差;
    private String stream_type;//流类型

    /**
     * Kept as a long, unlike the int pz_buff and pz_diff, and reached only through getPlayer_buff
     * and setPlayer_buff.
     */
    private long player_buff;

    public String getCustom(){
        return custom;
    }

    public void setCustom(String custom){
        this.custom = custom;
    }

    /**
     * This pair and getPz_buff/setPz_buff further down read and write the same pz_buff field, so a
     * value set through one pair is seen through the other.
     */
    public int getPzBuff() {
        return pz_buff;
    }

    public void setPzBuff(int pz_buff) {
        this.pz_buff = pz_buff;
    }

    /**
     * Shares pz_diff with getPz_diff/setPz_diff; whichever setter runs last decides the value.
     */
    public int getPzDiff() {
        return pz_diff;
    }

    public void setPzDiff(int pz_diff) {
        this.pz_diff = pz_diff;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBuf_d() {
        return buf_d;
    }

    public void setBuf_d(int buf_d) {
        this.buf_d = buf_d;
    }

    public int getBuf_t() {
        return buf_t;
    }

    public void setBuf_t(int buf_t) {
        this.buf_t = buf_t;
    }

    public int getConn() {
        return conn;
    }

    public void setConn(int conn) {
        this.conn = conn;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public long getFinish() {
        return finish;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isOptimize() {
        return optimize;
    }

    public void setOptimize(boolean optimize) {
        this.optimize = optimize;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStream_type() {
        return stream_type;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getEnter() {
        return enter;
    }

    public void setEnter(String enter) {
        this.enter = enter;
    }

    /**
     * Underscore-named twin of getPzBuff/setPzBuff above; changing the field affects both pairs.
     */
    public int getPz_buff() {
        return pz_buff;
    }

    public void setPz_buff(int pz_buff) {
        this.pz_buff = pz_buff;
    }

    public int getPz_diff() {
        return pz_diff;
    }

    public void setPz_diff(int pz_diff) {
        this.pz_diff = pz_diff;
    }

    public long getPlayer_buff() {
        return player_buff;
    }

    public void setPlayer_buff(long player_buff) {
        this.player_buff = player_buff;
    }
}
