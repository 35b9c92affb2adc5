/*
 * Carries live_id, live_uid and button for the room_song Click event, which is marked not
 * real-time. All three fields begin as empty strings.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Click, isRealTime = false, md_eid = "room_song", isCarryPathInfo = false)
public class TrackRoomSong implements ProguardKeep{
    public String live_id;
    public String live_uid;
    public String button;

    public TrackRoomSong() {
        live_id = "";
        live_uid = "";
        button = "";
    }
}
