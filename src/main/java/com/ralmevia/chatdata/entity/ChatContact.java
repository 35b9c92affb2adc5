/*
 * Holds one row of CHAT_CONTACT as plain fields, which ChatContactDao fills and reads, and exposes
 * them through IChatContact. Two separate markers say a contact is gone: delete_flag equal to
 * DELETE_FLAG_NET, checked by isNetDelete, and status equal to STATUS_LOCAL_DELETE, checked by
 * isLocalDelete. The two checks are independent, so a contact can carry either marker, both or
 * neither.
 */
package com.ralmevia.chatdata.entity;

/**
 * Entity of table "CHAT_CONTACT" (see ChatContactDao): one conversation per peer. last_msg and
 * contact_user hold JSON strings.
 */
public class ChatContact implements IChatContact {

    /** delete_flag of a contact the server has deleted. */
    public static final int DELETE_FLAG_NET = 1;
    /** status of a contact hidden on this device only. */
    public static final int STATUS_LOCAL_DELETE = 2;

    /**
     * Null until the row is inserted. ChatContactDao.updateKeyAfterInsert then sets it to the
     * SQLite row id.
     */
    protected Long id;
    protected int peer_id;
    protected long last_msgid;
    protected String last_msg;
    protected int unread_count;
    protected int unread_gift_count;
    protected long version_id;
    protected long update_time;
    protected long local_update_time;
    protected int contact_type;
    protected String contact_user;
    protected int delete_flag;
    /**
     * sort_key and top_weight decide list order together with update_time: ContactSorter compares
     * top_weight, then sort_key, then update_time, each descending.
     */
    protected long sort_key;
    protected int top_weight;
    /**
     * Integer rather than int, so that a NULL status column stays null. Code reading it must
     * expect null, as isLocalDelete does.
     */
    protected Integer status;

    public ChatContact() {
    }

    /**
     * Parameters follow the CHAT_CONTACT column order in which ChatContactDao.readEntity passes
     * them. Swapping two parameters of the same type, such as unread_count and unread_gift_count,
     * would still compile and silently mix up columns.
     */
    public ChatContact(Long id, int peer_id, long last_msgid, String last_msg, int unread_count,
                       int unread_gift_count, long version_id, long update_time, long local_update_time,
                       int contact_type, String contact_user, int delete_flag, long sort_key, int top_weight,
                       Integer status) {
        this.id = id;
        this.peer_id = peer_id;
        this.last_msgid = last_msgid;
        this.last_msg = last_msg;
        this.unread_count = unread_count;
        this.unread_gift_count = unread_gift_count;
        this.version_id = version_id;
        this.update_time = update_time;
        this.local_update_time = local_update_time;
        this.contact_type = contact_type;
        this.contact_user = contact_user;
        this.delete_flag = delete_flag;
        this.sort_key = sort_key;
        this.top_weight = top_weight;
        this.status = status;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public int getPeer_id() {
        return peer_id;
    }

    public void setPeer_id(int peer_id) {
        this.peer_id = peer_id;
    }

    @Override
    public long getLast_msgid() {
        return last_msgid;
    }

    @Override
    public void setLast_msgid(long last_msgid) {
        this.last_msgid = last_msgid;
    }

    @Override
    public String getLast_msg() {
        return last_msg;
    }

    @Override
    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    @Override
    public int getUnread_count() {
        return unread_count;
    }

    @Override
    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    @Override
    public int getUnread_gift_count() {
        return unread_gift_count;
    }

    public void setUnread_gift_count(int unread_gift_count) {
        this.unread_gift_count = unread_gift_count;
    }

    @Override
    public long getVersion_id() {
        return version_id;
    }

    public void setVersion_id(long version_id) {
        this.version_id = version_id;
    }

    @Override
    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public long getLocal_update_time() {
        return local_update_time;
    }

    public void setLocal_update_time(long local_update_time) {
        this.local_update_time = local_update_time;
    }

    @Override
    public int getContact_type() {
        return contact_type;
    }

    public void setContact_type(int contact_type) {
        this.contact_type = contact_type;
    }

    @Override
    public String getContact_user() {
        return contact_user;
    }

    @Override
    public void setContact_user(String contact_user) {
        this.contact_user = contact_user;
    }

    @Override
    public int getDelete_flag() {
        return delete_flag;
    }

    public void setDelete_flag(int delete_flag) {
        this.delete_flag = delete_flag;
    }

    @Override
    public long getSort_key() {
        return sort_key;
    }

    public void setSort_key(long sort_key) {
        this.sort_key = sort_key;
    }

    @Override
    public int getTop_weight() {
        return top_weight;
    }

    public void setTop_weight(int top_weight) {
        this.top_weight = top_weight;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public boolean isLocalDelete() {
        // The null check comes first because comparing a null Integer with an int unboxes it and
        // throws. Example: status null gives false, status 2 gives true and status 1 gives false.
        return status != null && status == STATUS_LOCAL_DELETE;
    }

    @Override
    public boolean isNetDelete() {
        // Example: delete_flag 1 gives true, and 0 or any other value gives false, whatever status
        // holds.
        return delete_flag == DELETE_FLAG_NET;
    }
}
