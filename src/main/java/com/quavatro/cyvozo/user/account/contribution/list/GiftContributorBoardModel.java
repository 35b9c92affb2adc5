/*
 * Holds the current user's own standing on a contribution board: score, order, rank, the gap to
 * the next rank, a newness flag, the user record and the hide flag. All fields are private and
 * exposed through plain getter and setter pairs that keep the fields' snake_case names, such as
 * getRank_diff.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * 我的上榜贡献信息
 */
public class GiftContributorBoardModel extends BaseModel {

    private int contribution; // 贡献数值

    private int num;    // 贡献排序

    /**
     * User id kept as its own field next to the full user record.
     */
    private int uid;

    private int rank;   // 贡献排名

    private int rank_diff;  // 赶上前一名还剩多少值

    private int is_new; // 该名次是否为新积累的名次

    private UserModel user; // 用户信息

    private int hide;   // 是否隐藏身份 0:不隐藏，1:隐藏

    public int getContribution() {
        return contribution;
    }

    public void setContribution(int contribution) {
        this.contribution = contribution;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank_diff() {
        return rank_diff;
    }

    public void setRank_diff(int rank_diff) {
        this.rank_diff = rank_diff;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public int getHide() {
        return hide;
    }

    /**
     * Expects 0 or 1 as the field comment gives; other values are stored unchecked.
     */
    public void setHide(int hide) {
        this.hide = hide;
    }
}
