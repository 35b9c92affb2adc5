/*
 * Carries one card_uid string for the room_user_profile Visit event, which is not real-time. The
 * field starts as an empty string.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Visit, isRealTime = false, md_eid = "room_user_profile", isCarryPathInfo = false)
public class TrackRoomUserProfile implements ProguardKeep{
    public String card_uid;
    public TrackRoomUserProfile() {
        card_uid = "";
    }
}
