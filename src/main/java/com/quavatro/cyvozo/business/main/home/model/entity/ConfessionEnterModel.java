/*
 * Response model whose data holds a gold string and a list of config entries, each with integer
 * hammer, price and type values.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class ConfessionEnterModel extends BaseModel {

    public ConfessionConfigData data;

    public class ConfessionConfigData implements ProguardKeep {
        public List<ConfigEntity> config;
        public String gold;

    }

    public class ConfigEntity implements ProguardKeep {
        public int hammer;
        public int price;
        public int type;
    }
}
