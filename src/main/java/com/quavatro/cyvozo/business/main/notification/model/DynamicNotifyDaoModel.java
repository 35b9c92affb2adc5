/*
 * Plain holder filled by NotifyDbManager.fromCursor and written back by its toValues. No setter
 * checks or derives a value, so every field holds exactly what was last given to it.
 */
package com.quavatro.cyvozo.business.main.notification.model;

/**
 * One row of the interaction-notification table (NotificationDbTables.TABLE_DYNAMIC_NOTIFY): the
 * notifications of one type (like, comment, reply_comment, comment_like, feed_at) on one feed,
 * folded together with the last user who acted, how many came in and how many were read.
 */
public class DynamicNotifyDaoModel {
    /**
     * Row key. NotifyDbManager.update uses it to find the row but never writes it, and it stays 0
     * on a model that was not read from the table.
     */
    private long id;
    private String notify_type;
    private String feed_id;
    private String feed_cover;
    private String feed_text;
    private String last_text;
    private long last_user_id;
    private String last_user_nick;
    private String last_user_portrait;
    /**
     * Together with read_count this gives the part not yet read: 5 in and 3 read leave 2.
     */
    private int total_count;
    private int read_count;
    /**
     * queryAll lists rows by this value, largest first, with id breaking ties. Like the field, the
     * column defaults to 0.
     */
    private long update_time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(String notify_type) {
        this.notify_type = notify_type;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getFeed_cover() {
        return feed_cover;
    }

    public void setFeed_cover(String feed_cover) {
        this.feed_cover = feed_cover;
    }

    public String getFeed_text() {
        return feed_text;
    }

    public void setFeed_text(String feed_text) {
        this.feed_text = feed_text;
    }

    public String getLast_text() {
        return last_text;
    }

    public void setLast_text(String last_text) {
        this.last_text = last_text;
    }

    public long getLast_user_id() {
        return last_user_id;
    }

    public void setLast_user_id(long last_user_id) {
        this.last_user_id = last_user_id;
    }

    public String getLast_user_nick() {
        return last_user_nick;
    }

    public void setLast_user_nick(String last_user_nick) {
        this.last_user_nick = last_user_nick;
    }

    public String getLast_user_portrait() {
        return last_user_portrait;
    }

    public void setLast_user_portrait(String last_user_portrait) {
        this.last_user_portrait = last_user_portrait;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getRead_count() {
        return read_count;
    }

    public void setRead_count(int read_count) {
        this.read_count = read_count;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
