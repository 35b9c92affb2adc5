/*
 * Versioned reminder that singing is about to start, giving the room, the song data and a
 * countdown.
 */
package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * @desc 即将开唱提醒
 */
public class SingRemindEntity extends BaseVersionEntity implements ProguardKeep {
    public String room_id;
    public String live_type;
    public SongData song;
    public int countdown;//倒计时时间(单位:秒)
}
