/*
 * Gson model for an ID card recognition response, where the "data" object carries the card number,
 * expiry time and uid, each kept as a string.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class IDCardRecognizeModel extends BaseModel {

    @SerializedName("data")
    public IdCardRecDataModel data;


    public class IdCardRecDataModel {

        @SerializedName("card_num")
        public String card_num;
        @SerializedName("expire_time")
        public String expire_time;
        @SerializedName("uid")
        public String uid;

    }
}
