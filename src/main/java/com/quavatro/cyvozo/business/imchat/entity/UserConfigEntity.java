/*
 * Extends BaseModel to group a RemindEntity under remind and a ReciveRange under receive_range,
 * both null until assigned.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserConfigEntity extends BaseModel implements ProguardKeep {
    public RemindEntity remind;
    public ReciveRange receive_range;
}
