/*
 * Gson model of a list of switches under data, each with an int id, a business string and an int
 * value, read from same-named keys.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GameBubbleSwitch extends BaseModel {
    @SerializedName("data")
    public List<Switch> data;

    public static class Switch implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("business")
        public String business;

        @SerializedName("value")
        public int value;
    }
}
