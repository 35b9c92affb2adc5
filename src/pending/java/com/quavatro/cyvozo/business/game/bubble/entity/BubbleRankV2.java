package com.quavatro.cyvozo.business.game.bubble.entity;

import com.google.gson.a.c;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class BubbleRankV2 extends BaseModel {
    @c(a = "data")
    public BubbleRankDataWrapper data;

    public static class BubbleRankDataWrapper implements ProguardKeep {
        /**
         * The JSON key "rank" fills rankV2List.
         */
        @c(a = "rank")
        public List<RankV2> rankV2List;
    }

    public static class RankV2User implements ProguardKeep {
        @c(a = "id")
        public int uid;
        @c(a = "nick")
        public String name;
        @c(a = "portrait")
        public String profileUrl;
        @c(a = "gender")
        public int gender;
        @c(a = "level")
        public int level;
    }

    /**
     * These fields have no key annotation, so Gson matches the keys user, rank and reward by field
     * name.
     */
    public static class RankV2 implements ProguardKeep {
        public RankV2User user;
        public int rank;
        public int reward;
    }
}
