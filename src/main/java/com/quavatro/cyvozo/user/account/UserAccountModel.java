/*
 * A serializable snapshot of a user's balances, held as public fields, one per currency kind the
 * account tracks.
 */
package com.quavatro.cyvozo.user.account;

import java.io.Serializable;

/**
 * @Des 用户的一些账户数据
 */

public class UserAccountModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int point; // 用户的积分
    public double gold; // 用户的金币
    public double silver; // 用户的银币
    public double black_diamond; // 黑钻
    public double gift_point; // 用户赠送点
    public double cash_money;
}
