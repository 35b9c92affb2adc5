package com.cyvozo.gift.resource;

import com.google.gson.a.c;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class WorthyGiftPubMessageModel extends BaseModel {
    @c(a = "name")
    public String name;
    @c(a = "gold")
    public int value;
    @c(a = "from_point_gift_wall")
    public boolean fromPoint;
    public String unit;

    /**
     * These defaults stay when the JSON leaves the fields out.
     */
    public WorthyGiftPubMessageModel() {
        unit = "钻";
        fromPoint = false;
    }
}
