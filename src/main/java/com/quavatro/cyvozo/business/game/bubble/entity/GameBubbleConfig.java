/*
 * Gson model of the game configuration, all under data: a prop id, two lists of hammer counts, a
 * hammer price, rule text, the gift catalogue and a count rule. BubbleRewardHolder gets these Gift
 * entries from the presenter by id.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GameBubbleConfig extends BaseModel {

    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        @SerializedName("prop_id")
        public int prop_id;

        @SerializedName("sold_hammers")
        public List<Integer> sold_hammers;

        @SerializedName("beat_hammers")
        public List<Integer> beat_hammers;

        @SerializedName("hammer_price")
        public int hammer_price;

        @SerializedName("rule_desc")
        public String rule_desc;

        @SerializedName("gift_infos")
        public List<Gift> gift_infos;

        @SerializedName("count_rule")
        public BeatCountRule beatRule;
    }

    /**
     * vehicle_valid_time and desc have no SerializedName, so they are read under their field
     * names; BubbleRewardHolder treats vehicle_valid_time as seconds.
     */
    public static class Gift implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("gold")
        public int gold;

        @SerializedName("point")
        public int point;

        @SerializedName("image")
        public String image;

        //有效期
        public long vehicle_valid_time;
        //描述
        public String desc = "";
    }

    /**
     * JSON rank fills levelValve, and count fills maxCount.
     */
    public static class BeatCountRule implements Serializable{
        @SerializedName("rank")
        public int levelValve;
        @SerializedName("count")
        public int maxCount;
    }
}
