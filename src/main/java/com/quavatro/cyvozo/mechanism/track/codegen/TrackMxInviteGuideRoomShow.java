/*
 * Visit event "room_guide_show", not real time, carrying one int invite_uid that is 0 until
 * assigned.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "room_guide_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackMxInviteGuideRoomShow implements ProguardKeep {
    public int invite_uid;
}
