/*
 * Gson model holding one hammers count, the same shape as GameBubbleBuy.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class GameBubbleHammer extends BaseModel {
    @SerializedName("hammers")
    public int hammers;
}
