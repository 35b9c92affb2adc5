/*
 * Versioned snapshot of a room's link-mic state: the current song, the stage, a countdown and the
 * linked users.
 */
package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.ktv.entity.BaseVersionEntity;
import com.wellara.chorus.ktv.model.room.KtvLinkInfo;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

public class KtvLinkInfoEntity extends BaseVersionEntity implements ProguardKeep {
    /**
     * stage holds one of these four values: 1 prepare, 2 start, 3 song over, 4 song preload
     * fetched on a timer.
     */
    public static final int STAGE_TYPE_PREPARE = 1;    //阶段描述 (1: 连麦准备阶段 2：连麦开始阶段 3：歌曲结束 4：歌曲预加载 定时获取)
    public static final int STAGE_TYPE_BEGIN = 2;
    public static final int STAGE_TYPE_SONG_OVER = 3;
    public static final int STAGE_TYPE_RE_PREPARE = 4;

    public SongData song;
    /**
     * Compare against the STAGE_TYPE constants above.
     */
    public int stage;
    public int countdown;
    public String room_id;
    public String live_type;
    public List<KtvLinkInfo> users;
}
