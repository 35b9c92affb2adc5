/*
 * Carries live_id and live_uid for room_desc_edit, a Click event that @Track marks as not
 * real-time. Both fields start as empty strings.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Click, isRealTime = false, md_eid = "room_desc_edit", isCarryPathInfo = false)
public class TrackRoomDescEdit implements ProguardKeep{
    public String live_id;
    public String live_uid;

    public TrackRoomDescEdit() {
        live_id = "";
        live_uid = "";
    }
}
