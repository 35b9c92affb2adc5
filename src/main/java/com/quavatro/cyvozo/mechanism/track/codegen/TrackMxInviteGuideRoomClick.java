/*
 * Click event "room_guide_click", not real time; live_id starts null, while show_id here is an int
 * that starts at 0.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "room_guide_click", md_etype = LogType.Click, isRealTime = false)
public class TrackMxInviteGuideRoomClick implements ProguardKeep {
    public String live_id;
    public int show_id;
}
