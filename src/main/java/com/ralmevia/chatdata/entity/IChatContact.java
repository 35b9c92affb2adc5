package com.ralmevia.chatdata.entity;

/**
 * A conversation row of the contact list, one per peer.
 */
public interface IChatContact {

    Long getId();

    void setId(Long id);

    int getPeer_id();

    long getLast_msgid();

    void setLast_msgid(long last_msgid);

    String getLast_msg();

    void setLast_msg(String last_msg);

    int getUnread_count();

    void setUnread_count(int unread_count);

    int getUnread_gift_count();

    long getVersion_id();

    long getUpdate_time();

    int getContact_type();

    void setContact_type(int contact_type);

    String getContact_user();

    void setContact_user(String contact_user);

    int getDelete_flag();

    long getSort_key();

    int getTop_weight();

    /**
     * Hidden on this device only; the row stays stored.
     */
    boolean isLocalDelete();

    /**
     * Deleted on the server; the row is removed at the next sync.
     */
    boolean isNetDelete();
}
