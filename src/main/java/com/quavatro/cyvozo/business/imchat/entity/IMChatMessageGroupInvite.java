/*
 * Group invite payload with id, cover and name, read through IMChatContent.getGroupInviteContent.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatMessageGroupInvite implements ProguardKeep {
    public int group_id;
    public String group_cover;
    public String group_name;

}
