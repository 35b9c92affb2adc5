/*
 * Serializable rank record holding a level and a current value, with a fixed serialVersionUID of
 * 1.
 */
package com.quavatro.cyvozo.business.user.entity;

import java.io.Serializable;

public class UserRankModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int level;

    public long current_value;

    public long next_diff;// 距下一等级提升还差多少
}
