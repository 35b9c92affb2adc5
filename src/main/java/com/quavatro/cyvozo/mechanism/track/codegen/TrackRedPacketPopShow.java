/*
 * Visit event "red_packet_pop_show", not real time, with six String fields from obj_uid to
 * redpacket_id; each starts as an empty string, so unset values are empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "red_packet_pop_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackRedPacketPopShow implements ProguardKeep {
    public String obj_uid = "";/*房间uid*/
    public String redpacket_type = "";
    public String grab_type = "";
    public String live_id = "";
    public String show_id = "";
    public String redpacket_id = "";

}
