/*
 * Carries live_id, live_uid, timestamp and token for the real-time Action event room_leave.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Action, isRealTime = true, md_eid = "room_leave", isCarryPathInfo = false)
public class TrackRoomLeave implements ProguardKeep{
    public String live_id;
    public String live_uid;
    public String timestamp;
    public String token;

    /**
     * Each of the four fields starts as an empty string, so one left unset stays empty rather than
     * null.
     */
    public TrackRoomLeave() {
        live_id = "";
        live_uid = "";
        timestamp = "";
        token = "";
    }
}
