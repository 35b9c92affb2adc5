/*
 * Declares a visit event with id room_msg_show, not sent in real time, whose two string fields
 * start empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "room_msg_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackRoomMsgShow implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
}
