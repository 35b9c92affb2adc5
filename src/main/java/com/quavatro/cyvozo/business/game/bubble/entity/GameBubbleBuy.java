/*
 * Gson model with one field, the hammers count from the response.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class GameBubbleBuy extends BaseModel{
    @SerializedName("hammers")
    public int hammers;
}
