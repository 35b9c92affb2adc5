package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.a.c;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GameBubbleConfig extends BaseModel {

    @c(a = "data")
    public Data data;

    public static class Data implements Serializable {
        @c(a = "prop_id")
        public int prop_id;

        @c(a = "sold_hammers")
        public List<Integer> sold_hammers;

        @c(a = "beat_hammers")
        public List<Integer> beat_hammers;

        @c(a = "hammer_price")
        public int hammer_price;

        @c(a = "rule_desc")
        public String rule_desc;

        @c(a = "gift_infos")
        public List<Gift> gift_infos;

        /**
         * The JSON key "count_rule" maps here. Inside it, "rank" fills levelValve and "count"
         * fills maxCount.
         */
        @c(a = "count_rule")
        public BeatCountRule beatRule;
    }

    /**
     * vehicle_valid_time and desc have no key annotation. desc stays empty unless it is set, and
     * BubbleRewardHolder reads vehicle_valid_time as seconds.
     */
    public static class Gift implements Serializable {
        @c(a = "id")
        public int id;

        @c(a = "name")
        public String name;

        @c(a = "gold")
        public int gold;

        @c(a = "point")
        public int point;

        @c(a = "image")
        public String image;

        //有效期
        public long vehicle_valid_time;
        //描述
        public String desc = "";
    }

    public static class BeatCountRule implements Serializable{
        @c(a = "rank")
        public int levelValve;
        @c(a = "count")
        public int maxCount;
    }
}
