/*
 * Carries one list string for the room_song_list Visit event, which is not real-time. The field
 * starts empty, not null.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Visit, isRealTime = false, md_eid = "room_song_list", isCarryPathInfo = false)
public class TrackRoomSongList implements ProguardKeep{
    public String list;

    public TrackRoomSongList() {
        list = "";
    }
}
