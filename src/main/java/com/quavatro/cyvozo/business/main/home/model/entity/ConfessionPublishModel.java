/*
 * Response model whose nested data carries a single string field named point.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class ConfessionPublishModel extends BaseModel {

    public ConfessionPublishData data;

    public class ConfessionPublishData implements ProguardKeep {
        public String point;
    }
}
