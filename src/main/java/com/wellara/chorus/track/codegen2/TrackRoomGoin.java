/*
 * Carries live_id, live_uid, enter, timestamp and token for the real-time Action event room_goin.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Action, isRealTime = true, md_eid = "room_goin", isCarryPathInfo = false)
public class TrackRoomGoin implements ProguardKeep{
    public String live_id;
    public String live_uid;
    public String enter;
    public String timestamp;
    public String token;

    /**
     * All five fields start empty. timestamp is a String, so a time value must be set as text.
     */
    public TrackRoomGoin() {
        live_id = "";
        live_uid = "";
        enter = "";
        timestamp = "";
        token = "";
    }
}
