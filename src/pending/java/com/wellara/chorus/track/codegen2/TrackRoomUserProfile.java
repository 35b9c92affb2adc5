package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.e;

@e(a = LogType.Visit, b = false, c = "room_user_profile", d = false)
public class TrackRoomUserProfile implements ProguardKeep{
    public String card_uid;
    /**
     * card_uid starts as an empty string, never null, until the caller sets it.
     */
    public TrackRoomUserProfile() {
        card_uid = "";
    }
}
