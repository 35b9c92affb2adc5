/*
 * Carries key_word and result for room_song_search, an Action event that @Track marks as not
 * real-time. Both fields start empty.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Action, isRealTime = false, md_eid = "room_song_search", isCarryPathInfo = false)
public class TrackRoomSongSearch implements ProguardKeep{
    public String key_word;
    public String result;

    public TrackRoomSongSearch() {
        key_word = "";
        result = "";
    }
}
