/*
 * Click event "red_packet_return_click", not real time, holding obj_uid, gift_id and source_type
 * Strings, each initialised to an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "red_packet_return_click", md_etype = LogType.Click, isRealTime = false)
public class TrackRedPacketReturnClick implements ProguardKeep {
    public String obj_uid = "";
    public String gift_id = "";
    public String source_type = "";
}
