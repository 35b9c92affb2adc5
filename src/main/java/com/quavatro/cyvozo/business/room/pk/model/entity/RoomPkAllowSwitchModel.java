/*
 * Result model for getPkAllowSwitch, holding one boolean pk_state flag from the response.
 */
package com.quavatro.cyvozo.business.room.pk.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class RoomPkAllowSwitchModel extends BaseModel implements ProguardKeep {
    public boolean pk_state;
}
