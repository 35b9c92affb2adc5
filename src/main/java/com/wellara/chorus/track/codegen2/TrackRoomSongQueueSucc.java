/*
 * Carries live_id, song_id, song_type and mai_type for the room_song_queue_succ Click event, which
 * is not real-time. All four fields begin as empty strings.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Click, isRealTime = false, md_eid = "room_song_queue_succ", isCarryPathInfo = false)
public class TrackRoomSongQueueSucc implements ProguardKeep{
    public String live_id;
    public String song_id;
    public String song_type;
    public String mai_type;

    public TrackRoomSongQueueSucc() {
        live_id = "";
        song_id = "";
        song_type = "";
        mai_type = "";
    }
}
