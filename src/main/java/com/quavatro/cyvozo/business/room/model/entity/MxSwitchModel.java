/*
 * Parsed response of the Mx switch request, also used as the response type for invites.
 */
package com.quavatro.cyvozo.business.room.model.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class MxSwitchModel extends BaseModel {
    public Data data;

    public class Data implements ProguardKeep {
        public List<String> icons;
        public int status;
        /**
         * switch is a Java keyword, so the JSON key "switch" is mapped to switch_all.
         */
        @SerializedName("switch")
        public boolean switch_all;
    }
}
