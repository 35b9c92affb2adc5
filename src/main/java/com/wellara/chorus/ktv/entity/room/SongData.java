/*
 * Song being sung in a room: ids, title, singer, stage, main and vice parts with their users, and
 * lyric and zip paths.
 */
package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class SongData implements ProguardKeep {
    private static final int SING_TYPE_SINGLE = 1;
    private static final int SING_TYPE_GROUP = 2;

    public int sing_type; //演唱类型 (1: 单人演唱 2：合唱)
    public String id;
    public String chorus_id;//连麦Id
    public String name;
    public String author;
    public int stage;
    public int type;
    public String main_seg; //主说唱
    public String vice_seg; //副说唱
    public UserModel main; //主说唱用户
    public UserModel vice; //副说唱用户
    public String lyric;
    public String zip_path;

    /**
     * 是否是单人歌曲.
     *
     * @return 是单人演唱歌曲
     */
    public boolean isSingleSong() {
        // Only sing_type 1 counts as single; 2 (chorus) and any other value, including the default
        // 0, return false.
        return sing_type == SING_TYPE_SINGLE;
    }


}
