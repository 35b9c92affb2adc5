/*
 * Gson model for the point switch reply. SwitchNetManager reads data.states as the flag.
 */
package com.quavatro.cyvozo.mechanism.switchinfo.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class SwitchPointModel extends BaseModel{

    /**
     * A null data block makes parsePointSwitch return false.
     */
    public Data data;

    public class Data implements ProguardKeep {
        public boolean states;
    }
}
