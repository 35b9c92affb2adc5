/*
 * One gift label: its icon id, used as the cache key, and its picture.
 */
package com.cyvozo.gift.resource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftLabelResourceModel implements Serializable {
    @SerializedName("icon_id")
    public int icon_id;
    @SerializedName("icon_pic")
    public String icon_pic;
}
