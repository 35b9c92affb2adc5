package com.ralmevia.chatdata.entity;

/**
 * A stored chat message as the chat data layer reads and updates it.
 */
public interface IChatMessage {

    Long getId();

    void setId(Long id);

    long getCreate_time();

    long getUpdate_time();

    long getMsgid();

    String getContent();

    void setContent(String content);

    int getStatus();

    void setStatus(int status);

    int getType();

    int getHas_read();

    boolean getIs_sender();

    long getSeq_id();

    int getDelete_flag();

    int getPeer_id();

    long getVersion_id();

    String getMsg_error();

    void setMsg_error(String msg_error);

    long getSort_Key();
}
