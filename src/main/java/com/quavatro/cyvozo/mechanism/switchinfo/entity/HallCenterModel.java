/*
 * Gson model whose data object carries an int read from the hall_revenue key.
 */
package com.quavatro.cyvozo.mechanism.switchinfo.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class HallCenterModel extends BaseModel {
    @SerializedName("data")
    public HallCenterData data;

    public static class HallCenterData implements ProguardKeep {
        @SerializedName("hall_revenue")
        public int isRevenueHall;
    }
}
