/*
 * Extends BaseModel with an int refresh value and the IMChatSendEntity for the sent message.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class IMChatSendResult extends BaseModel implements ProguardKeep {
    public int refresh;
    public IMChatSendEntity msg;
}
