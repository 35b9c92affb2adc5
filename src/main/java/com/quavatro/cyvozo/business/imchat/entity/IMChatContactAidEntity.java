/*
 * Plain field holder for one contact row as delivered; IMChatContactEntity.setValue copies it into
 * a contact, mapping last_msg_id to last_msgid and del_status to delete_flag.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatContactAidEntity implements ProguardKeep {

    public int peer_id;
    public long last_msg_id;
    public int unread_count;
    public long version_id;
    public long update_time;
    public int contact_type;
    public int del_status;
    public long sort_key;
    public IMChatContentLastMsg last_msg;
    public IMChatUserEntity contact_user;
    public int unread_gift_count;
    public int top_weight;


}
