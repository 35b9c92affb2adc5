/*
 * Holds one PK participant's entry: user id, name, icon, score and gender, as plain public fields.
 */
package com.quavatro.cyvozo.business.room.pk.model.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * PK 参与者信息
 */
public class RoomPkRankInfoModel implements ProguardKeep {

    public int uid;
    public String name;
    public String icon;
    public int score;

    public int gender;
}
