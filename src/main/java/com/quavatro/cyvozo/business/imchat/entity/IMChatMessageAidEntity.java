/*
 * Raw message fields as received. IMChatMessageEntity.setValue copies most of them into a message,
 * turning is_sender into a boolean (only 1 counts as true) and content into JSON text.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * ==================================类描述====================================
 * <p/>
 * 类名:IMChatMessageAidEntity 类作用描述:聊天消息内容后台返回的实体类
 */
public class IMChatMessageAidEntity implements ProguardKeep {
    public int peer_id;
    public long msgid;
    public int type;
    public int status;
    public int has_read;
    public int is_sender;
    public int create_time;
    public int update_time;
    public IMChatContent content;
    public long seq_id;
    public long version_id;
    public int delete_flag;
    public int owner_id;
    public long sort_key;
    public int all_unread_count;
    public int receive_id;


}
