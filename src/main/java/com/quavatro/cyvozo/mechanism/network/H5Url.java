/*
 * Lists web page paths inside the app and builds full addresses for them. Each constant stores
 * only a path; getUrl asks UrlHostResolver for the host registered under "H5_HOST" on every call
 * and prepends it.
 */
package com.quavatro.cyvozo.mechanism.network;

import com.quavatro.cyvozo.common.util.UrlHostResolver;

public enum H5Url {
    /**
     * The part after # is a URL fragment, so constants such as MY_GAIN and PHONE_NUM_BIND share
     * one page file and differ only in that fragment.
     */
    MY_GAIN("/cashV2/index.html#/myIncome"),
    USER_MANAGER("/superAdmin/index.html#/manageUser"),
    USER_MANAGER_GROUP("/superAdmin/index.html#/manageGroup"),
    ROOM_MANAGER("/superAdmin/index.html#/manageRoom"),
    BROADCAST_MANAGER("/superAdmin/index.html#/manageBroadcast"),
    PHONE_NUM_BIND("/cashV2/index.html#/accountSafety"),
    DIAMOND_EXCHANGE("/singleExDiamond/index.html"),
    USER_LEVEL("/my-level/index.html"),
    //实名认证
    REAL_NAME_CERTIFICATE("/cashV2/index.html#/realName"),
    //未成年人协议
    MINOR_AGREEMENT("/cashV2/index.html#/minorAgreement"),
    //推荐描述
    RECOMMEND_DES("/medal/index.html#/recommendDes"),
    //排行榜
    RANK_LIST("/ranking-list/index.html"),
    //房间数据
    ROOM_DATA("/revenueData/index.html"),
    //用户公告管理
    ANNOUNCE_MANAGER("/superAdmin/index.html#/manageConfession"),
    //活动中心
    EVENT_CENTER("/activityCenter/index.html"),
    //公会
    SOCIATY("/sociaty/index.html"),
    //大厅
    HALL_CENTER("/hallCenter/index.html"),
    //vip页面
    VIP("/roomVIP/index.html"),
    //红包
    RED_PACKET("/red-packet/index.html"),
    //群组管理员列表
    GROUP_CHAT_MANAGER("/group-admin/index.html"),
    //亲密关系说明
    FRIENDSHIP_LEVEL_DESC("/friend-relation/index.html");


    private String url;

    H5Url(String url) {
        this.url = url;
    }

    public String getUrl() {
        // No separator is added and every path begins with a slash, so a host ending in a slash
        // would give a double slash.
        return UrlHostResolver.INSTANCE.resolveUrl("H5_HOST") + url;
    }
}
