/*
 * Gson model whose "data" key binds to PayData, an inner class with no fields.
 */
package com.cyvozo.gift.giftwall.pay;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class JSGiftWallPayModel extends BaseModel {



    @SerializedName("data")
    public PayData data;

    public class PayData {
    }




}
