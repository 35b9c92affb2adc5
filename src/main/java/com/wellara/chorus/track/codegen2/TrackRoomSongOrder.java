/*
 * Carries live_id, song_id and source for the room_song_order Click event, which is not real-time.
 * Each field begins as an empty string.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Click, isRealTime = false, md_eid = "room_song_order", isCarryPathInfo = false)
public class TrackRoomSongOrder implements ProguardKeep{
    public String live_id;
    public String song_id;
    public String source;

    public TrackRoomSongOrder() {
        live_id = "";
        song_id = "";
        source = "";
    }
}
