/*
 * Carries live_id and song_id for the room_skip Click event, which is not real-time. Both start as
 * empty strings until a caller sets them.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Click, isRealTime = false, md_eid = "room_skip", isCarryPathInfo = false)
public class TrackRoomSkip implements ProguardKeep{
    public String live_id;
    public String song_id;

    public TrackRoomSkip() {
        live_id = "";
        song_id = "";
    }
}
