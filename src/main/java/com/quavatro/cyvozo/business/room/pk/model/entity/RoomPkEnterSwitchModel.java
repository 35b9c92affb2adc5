/*
 * Result model for getPkEnterSwitch, carrying three boolean flags, each false unless the parsed
 * response sets it.
 */
package com.quavatro.cyvozo.business.room.pk.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class RoomPkEnterSwitchModel extends BaseModel implements ProguardKeep {
    public boolean pk_state;
    public boolean is_first;
    public boolean is_show;
}
