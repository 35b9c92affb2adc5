package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Reply of the chat gift request; dm_error 0 means the gift was sent.
 */
public class GiftSendModel extends BaseModel implements ProguardKeep {
}
