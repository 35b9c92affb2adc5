/*
 * Holds a sent message's msgid, IMChatContent payload, seq_id, version_id and update_time as
 * public fields.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatSendEntity implements ProguardKeep {
    public long msgid;
    public IMChatContent content;
    public long seq_id;
    public long version_id;
    public long update_time;
}
