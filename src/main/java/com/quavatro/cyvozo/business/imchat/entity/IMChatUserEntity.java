/*
 * Extends UserModel with a numeric uid, a labs string list and an is_send_gift int, all public
 * fields.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

public class IMChatUserEntity extends UserModel implements ProguardKeep {
    public long uid;
    public List<String> labs;
    public int is_send_gift;
}
