/*
 * Gson model of a beat result: a list of reward gift ids, a bill id string and two hammer counts,
 * each read from its same-named key.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class GameBubbleBeat extends BaseModel {
    @SerializedName("reward_gifts")
    public List<Integer> reward_gifts;

    @SerializedName("bill_id")
    public String bill_id;

    @SerializedName("hammers")
    public int hammers;

    @SerializedName("used")
    public int used;
}
