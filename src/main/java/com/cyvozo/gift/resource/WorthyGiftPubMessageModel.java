/*
 * Gson model for a gift message carrying a name, the gold value, a gift-wall flag and a display
 * unit.
 */
package com.cyvozo.gift.resource;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class WorthyGiftPubMessageModel extends BaseModel {
    @SerializedName("name")
    public String name;
    @SerializedName("gold")
    public int value;
    @SerializedName("from_point_gift_wall")
    public boolean fromPoint;
    public String unit;

    /**
     * Gson calls this no-argument constructor, so unit and fromPoint keep these defaults when the
     * JSON omits them.
     */
    public WorthyGiftPubMessageModel() {
        unit = "钻";
        fromPoint = false;
    }
}
