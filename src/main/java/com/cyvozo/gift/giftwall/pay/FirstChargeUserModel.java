/*
 * Gson model for a first-charge response whose "data" key binds to FirstChargeData, which declares
 * no fields.
 */
package com.cyvozo.gift.giftwall.pay;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 首充
 */
public class FirstChargeUserModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    public FirstChargeData data;

    public class FirstChargeData {
    }

}
