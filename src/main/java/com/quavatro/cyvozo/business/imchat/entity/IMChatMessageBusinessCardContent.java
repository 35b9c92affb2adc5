/*
 * User-card payload inside IMChatContent; when none is set, getBusiness_card_content hands back a
 * shared instance whose fields are all zero or null.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatMessageBusinessCardContent implements ProguardKeep{
    public int uid;
    public String nick;
    public String relation;
    public String portrait;
    public String veri_info;
    public int level;
    public int gender;
    public int is_send_gift;

    public int rank_veri;
}
