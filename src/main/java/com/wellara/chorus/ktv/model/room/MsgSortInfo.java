/*
 * Data holder that pairs a user id, mic id and section with that user's details and song, and is
 * referenced from KtvLinkInfo.sort_info.
 */
package com.wellara.chorus.ktv.model.room;

import com.wellara.chorus.ktv.entity.room.KtvSongInfoEntity;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class MsgSortInfo implements ProguardKeep {

    public int uid;
    public String mic_id;
    public int section;

    public UserModel user_info;
    public KtvSongInfoEntity song_info;
}
