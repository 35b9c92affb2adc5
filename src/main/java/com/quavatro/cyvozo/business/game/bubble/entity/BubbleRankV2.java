/*
 * Gson model of a ranking response: data wraps a list read from the "rank" key, and each entry
 * pairs a user with a rank position and an int reward.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class BubbleRankV2 extends BaseModel {
    @SerializedName("data")
    public BubbleRankDataWrapper data;

    public static class BubbleRankDataWrapper implements ProguardKeep {
        @SerializedName("rank")
        public List<RankV2> rankV2List;
    }

    /**
     * JSON keys id, nick and portrait fill uid, name and profileUrl.
     */
    public static class RankV2User implements ProguardKeep {
        @SerializedName("id")
        public int uid;
        @SerializedName("nick")
        public String name;
        @SerializedName("portrait")
        public String profileUrl;
        @SerializedName("gender")
        public int gender;
        @SerializedName("level")
        public int level;
    }

    /**
     * Without SerializedName, Gson reads keys that match the field names user, rank and reward.
     */
    public static class RankV2 implements ProguardKeep {
        public RankV2User user;
        public int rank;
        public int reward;
    }
}
