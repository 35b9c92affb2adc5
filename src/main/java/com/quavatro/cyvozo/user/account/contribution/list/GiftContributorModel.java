/*
 * One row of the contribution ranking, with user, score and flags; it is Serializable.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;

public class GiftContributorModel implements Serializable{

	private static final long serialVersionUID = 1L;

	public int rank_diff = 0;

    public String relation;

    public UserModel user;

    public int contribution; // 贡献数值

    public int is_new;          // 该名次是否为新积累的名次

    public int hide;   // 是否隐藏身份 0:不隐藏，1:隐藏

    public boolean isNoneData;

    public GiftContributorModel(){};

    /**
     * Sets only isNoneData; user and relation stay null and the counts stay zero.
     */
    public GiftContributorModel(boolean is){
        isNoneData = is;
    };
}
