/*
 * Extends BaseModel with a data payload kept as an org.json JSONObject rather than typed fields,
 * plus status and version strings.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import org.json.JSONObject;

public class IMChatReminderConfigEntity extends BaseModel implements ProguardKeep {
    public JSONObject data;
    public String status;
    public String version;
}
