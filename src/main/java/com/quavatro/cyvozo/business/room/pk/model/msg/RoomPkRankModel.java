/*
 * Holds the PK ranking message: a status, two room entries sharing one shape, the base timing info
 * of the match, and its result with per-side totals and ranked participants. The PK button reads
 * surrender_duration from pk_base_info, and the entry animation reads each side's liveid, name and
 * portrait.
 */
package com.quavatro.cyvozo.business.room.pk.model.msg;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.room.dispatcher.IMsgModel;

import java.util.List;

/**
 * PK 榜单
 */
public class RoomPkRankModel extends IMsgModel implements ProguardKeep {

    public InfoBean info;

    public static class InfoBean implements ProguardKeep {
        public int status;
        public AInfoBean a_info;
        public AInfoBean b_info;
        public PkBaseInfoBean pk_base_info;
        public PkResultInfoBean pk_result_info;

        public static class AInfoBean implements ProguardKeep {
            public String name;
            public String icon;
            public String nick;
            public String portrait;
            public String liveid;
        }


        public static class PkBaseInfoBean implements ProguardKeep {
            public String pk_id;
            public String status;
            public String liveid;
            public String pked_liveid;
            public int time_stamp;
            public String social_users;
            public String pked_social_users;
            public int start_time;
            public int end_time;
            public int duration;
            //可以投降前的倒计时秒数
            public int surrender_duration;
            public String surrender_liveid;
            public int first_kill_sec;
            public int end_duration;
            /**
             * When the JSON lacks appear_time or disappear_time, Gson leaves the 60 and 10
             * defaults in place, because this nested class has an implicit no-arg constructor that
             * runs the field initializers.
             */
            @SerializedName(value = "appear_time")
            public int appearTime = 60;
            @SerializedName(value = "disappear_time")
            public int disappearTime = 10;
        }


        public static class PkResultInfoBean implements ProguardKeep {


            public String win_liveid;
            public ResultBean a_result;
            public ResultBean b_result;

            public static class ResultBean implements ProguardKeep {
                public int all_score;

                /**
                 * Each entry is a RoomPkRankInfoModel, so the list carries uid, name, icon, score
                 * and gender per participant.
                 */
                public List<RoomPkRankInfoModel> rank_list;
            }
        }
    }
}
