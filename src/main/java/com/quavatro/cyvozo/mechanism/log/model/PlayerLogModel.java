/*
 * Holds one player log record as a plain bean extending BaseModel: connection details, start and
 * finish times, video size, buffer figures, bitrate and free-form custom text. Each accessor only
 * reads or writes its field. pz_buff and pz_diff each have two accessor pairs, getPzBuff/setPzBuff
 * and getPz_buff/setPz_buff (likewise for pz_diff), sharing one field, so either spelling sees the
 * other's writes.
 */
package com.quavatro.cyvozo.mechanism.log.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class PlayerLogModel extends BaseModel {

    private int status;
    private String id;
    private String domain;
    private String ip;
    private String server;
    /**
     * start and finish are longs, so a value such as System.currentTimeMillis() fits without
     * truncation; nothing here checks that finish is not before start.
     */
    private long start;
    private long finish;
    private int width;
    private int height;
    /**
     * Defaults to false; isOptimize is its getter, following the boolean naming form.
     */
    private boolean optimize;
    /**
     * pz_buff, pz_diff, buf_d, buf_t, bitrate and conn are ints defaulting to 0.
     */
    private int pz_buff;
    private int pz_diff;
    private int buf_d;
    private int buf_t;
    private int bitrate;
    private int conn;
    private String parameter;
    private String enter;
    private String stream_type;
    /**
     * player_buff is a long, unlike the other buffer fields, which are ints.
     */
    private long player_buff;
    /**
     * All String fields start as null, so their getters return null until set.
     */
    private String custom;

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public int getPzBuff() {
        return pz_buff;
    }

    /**
     * Writes the same field as setPz_buff; a later call to either overwrites the other.
     */
    public void setPzBuff(int pz_buff) {
        this.pz_buff = pz_buff;
    }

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

    public int getPz_buff() {
        return pz_buff;
    }

    /**
     * Underscore-named twin of setPzBuff, writing the same field.
     */
    public void setPz_buff(int pz_buff) {
        this.pz_buff = pz_buff;
    }

    public int getPz_diff() {
        return pz_diff;
    }

    /**
     * Same pairing as above: setPz_diff and setPzDiff both write pz_diff.
     */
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
