/*
 * Response model for the home broadcast feed: data holds a delay value and four broadcast lists,
 * all sharing the HomeBroadcastItemData row type. Several Java names differ from the JSON keys
 * through SerializedName. A field can therefore be renamed freely, but the annotation value must
 * still match the server key.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页广播选取数据源
 */
public class HomeBroadcastContentModel extends BaseModel {
    public HomeBroadcastContentData data;

    public static class HomeBroadcastContentData implements  Serializable {
        @SerializedName("action_delay_time")
        public int delayTime;

        @SerializedName("love_radio")
        public ArrayList<HomeBroadcastItemData> loveBroadcasts;

        @SerializedName("head_line_radio")
        public ArrayList<HomeBroadcastItemData> headLineBroadcasts;

        /**
         * Filled from the airborne_radio key, not from a key matching the field name.
         */
        @SerializedName("airborne_radio")
        public ArrayList<HomeBroadcastItemData> privilegeBroadcasts;

        /**
         * Filled from the list_radio key.
         */
        @SerializedName("list_radio")
        public ArrayList<HomeBroadcastItemData> ordinaryBroadcasts;

    }

    /**
     * Static nested, so Gson and Java serialization can create rows without an enclosing instance.
     */
    public static class HomeBroadcastItemData implements Serializable, Comparable<HomeBroadcastItemData> {
        public String title;
        public int type;
        public int level;
        public int category;
        /**
         * 广播的时间key
         */
        public long time_key;
        /**
         * 直播间的id
         */
        public String liveid;
        /**
         * 送礼物人的ID
         */
        public int sender_id;
        /**
         * 说话人的昵称
         */
        public String sender_name;
        public String sender_head;
        /**
         * 收礼物人的ID
         */
        public int recver_id;
        public String recver_name;
        public String recver_head;

        /**
         * 礼物数据信息
         */
        public String gift_name;
        public String gift_image;
        /**
         * 礼物的钻石价值
         */
        public int gift_gold;
        /**
         * 礼物数量
         */
        public long gift_num;

        public int live_lock;

        /**
         * 头条广播等级
         */
        @SerializedName("love_level")
        public int headLineLevel;

        /**
         * 积分
         */
        @SerializedName("love_num")
        public int headLineNum;

        /**
         * 内容
         */
        @SerializedName("love_content")
        public String headLineContent;
        /**
         * 头像框
         */
        @SerializedName("user_headframe")
        public String userHeadFrame;
        //dy版头像框配置
        @SerializedName("user_dy_headframe")
        public String userHeadFrameDY;

        @SerializedName("user_dy_headframe_diy_image")
        public String userHeadFrameDyDiy;

        @Override
        public String toString() {
            // The text covers the fields up to userHeadFrame; userHeadFrameDY and
            // userHeadFrameDyDiy do not appear in it.
            return "HomeBroadcastItemData{title='" + title + "', type=" + type + ", level=" + level + ", category="
                    + category + ", time_key=" + time_key + ", liveid='" + liveid + "', sender_id=" + sender_id
                    + ", sender_name='" + sender_name + "', sender_head='" + sender_head + "', recver_id=" + recver_id
                    + ", recver_name='" + recver_name + "', recver_head='" + recver_head + "', gift_name='" + gift_name
                    + "', gift_image='" + gift_image + "', gift_gold=" + gift_gold + ", gift_num=" + gift_num
                    + ", live_lock=" + live_lock + ", headLineLevel=" + headLineLevel + ", headLineNum=" + headLineNum
                    + ", headLineContent='" + headLineContent + "', userHeadFrame='" + userHeadFrame + "'}";
        }

        @Override
        public int compareTo(HomeBroadcastItemData data) {
            // Every pair compares equal. A stable sort such as Collections.sort therefore leaves
            // rows in their received order, and a sorted set would treat any two rows as
            // duplicates.
            return 0;
        }
    }
}
