/*
 * Holds a batch of chat message entities in msgs together with a next_msgid value, extending
 * BaseModel without adding behavior.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class IMChatMessageResult extends BaseModel implements ProguardKeep {
    public long next_msgid;

    public List<IMChatMessageAidEntity> msgs;
}
