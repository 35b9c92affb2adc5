/*
 * Holds one chat message as plain fields exposed through IChatMessage, with an all-fields
 * constructor, getters and setters. sort_key can be read under two names, getSort_key and
 * getSort_Key, which both return the same field. Only getSort_Key is marked as an IChatMessage
 * override.
 */
package com.ralmevia.chatdata.entity;

/**
 * Entity of table "CHAT_MESSAGE" (see ChatMessageDao). Field names are also the JSON keys that
 * ChatMessageSerializer writes into a contact's last_msg.
 */
public class ChatMessage implements IChatMessage {

    /**
     * The only boxed numeric field, so a message can exist with no id at all.
     */
    protected Long id;
    protected long create_time;
    protected long update_time;
    protected long msgid;
    protected String content;
    /**
     * A plain int, unlike ChatContact.status, so it can never be null and an unset status reads as
     * 0.
     */
    protected int status;
    protected int type;
    protected int has_read;
    /**
     * Stored as a boolean, while has_read is an int, so the two flags are tested differently:
     * is_sender directly, has_read by comparing numbers.
     */
    protected boolean is_sender;
    protected long seq_id;
    protected int delete_flag;
    protected int peer_id;
    protected long version_id;
    protected String msg_error;
    protected long sort_key;

    public ChatMessage() {
    }

    /**
     * Parameter order matches the field order above. Several neighbours share a type (create_time,
     * update_time and msgid are all long), so a call that swaps them still compiles and stores the
     * values in the wrong fields.
     */
    public ChatMessage(Long id, long create_time, long update_time, long msgid, String content, int status,
                       int type, int has_read, boolean is_sender, long seq_id, int delete_flag, int peer_id,
                       long version_id, String msg_error, long sort_key) {
        this.id = id;
        this.create_time = create_time;
        this.update_time = update_time;
        this.msgid = msgid;
        this.content = content;
        this.status = status;
        this.type = type;
        this.has_read = has_read;
        this.is_sender = is_sender;
        this.seq_id = seq_id;
        this.delete_flag = delete_flag;
        this.peer_id = peer_id;
        this.version_id = version_id;
        this.msg_error = msg_error;
        this.sort_key = sort_key;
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
    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    @Override
    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    @Override
    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getHas_read() {
        return has_read;
    }

    public void setHas_read(int has_read) {
        this.has_read = has_read;
    }

    @Override
    public boolean getIs_sender() {
        return is_sender;
    }

    public void setIs_sender(boolean is_sender) {
        this.is_sender = is_sender;
    }

    @Override
    public long getSeq_id() {
        return seq_id;
    }

    public void setSeq_id(long seq_id) {
        this.seq_id = seq_id;
    }

    @Override
    public int getDelete_flag() {
        return delete_flag;
    }

    public void setDelete_flag(int delete_flag) {
        this.delete_flag = delete_flag;
    }

    @Override
    public int getPeer_id() {
        return peer_id;
    }

    public void setPeer_id(int peer_id) {
        this.peer_id = peer_id;
    }

    @Override
    public long getVersion_id() {
        return version_id;
    }

    public void setVersion_id(long version_id) {
        this.version_id = version_id;
    }

    @Override
    public String getMsg_error() {
        return msg_error;
    }

    @Override
    public void setMsg_error(String msg_error) {
        this.msg_error = msg_error;
    }

    /**
     * Plain bean getter for sort_key. getSort_Key below returns the same value for callers that
     * only hold an IChatMessage.
     */
    public long getSort_key() {
        return sort_key;
    }

    @Override
    public long getSort_Key() {
        return sort_key;
    }

    /**
     * Changing sort_key here changes what both getSort_key and getSort_Key return, since they read
     * this one field.
     */
    public void setSort_key(long sort_key) {
        this.sort_key = sort_key;
    }
}
