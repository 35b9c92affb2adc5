/*
 * Gson model of a rank list: each entry has a rank number, a reward and a user with portrait, id,
 * nick, level, gender and point, all read from same-named keys.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GameBubbleRank extends BaseModel {
    @SerializedName("rank_list")
    public List<Rank> rank_list;

    public static class Rank implements Serializable {
        @SerializedName("rank")
        public int rank;

        /**
         * Kept as a String, unlike the int reward in BubbleRankV2.
         */
        @SerializedName("reward")
        public String reward;

        @SerializedName("user")
        public User user;
    }

    public static class User implements Serializable {
        @SerializedName("portrait")
        public String portrait;

        @SerializedName("id")
        public int id;

        @SerializedName("nick")
        public String nick;

        @SerializedName("level")
        public int level;

        @SerializedName("gender")
        public int gender;

        @SerializedName("point")
        public int point;
    }
}
