/*
 * Serializable pair of integer totals, gold and point, nested inside UserAccountInOutResultModel.
 */
package com.quavatro.cyvozo.user.account.contribution.list;

import java.io.Serializable;

public class UserAccountInOutModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public int gold; // 礼物
    public int point;// 积分
}
