/*
 * Gson model for the gift-exchange switch reply. SwitchNetManager reads data.states as the flag.
 */
package com.quavatro.cyvozo.mechanism.switchinfo.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class SwitchGiftExchangeModel extends BaseModel {

    /**
     * SwitchNetManager treats a null data block as switched off.
     */
    public Data data;

    public class Data implements ProguardKeep {
        public boolean states;
    }
}
