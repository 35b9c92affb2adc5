/*
 * Typed form of a contact's last message. IMChatContactEntity.getLast_msg_bean fills content,
 * create_time and is_sender by hand and lets Gson fill the rest.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatContentLastMsg implements ProguardKeep {

    public long msgid;
    public int type;
    public long seq_id;
    public long version_id;
    public int status;
    public long send_id;
    public long receive_id;
    public int is_sender;
    public long update_time;
    public int create_time;
    public int delete_flag;
    public IMChatContent content;
}
