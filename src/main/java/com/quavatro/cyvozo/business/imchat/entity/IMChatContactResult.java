/*
 * Response page holding a list of contact rows, plus the has_more flag and next_version_id that
 * come with them.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class IMChatContactResult extends BaseModel implements ProguardKeep {
    public long next_version_id;
    public int has_more;
    public List<IMChatContactAidEntity> chats;
}
