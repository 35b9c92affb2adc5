/*
 * Visit event "red_packet_result_show", not real time; redpacket_grab_gold defaults to the string
 * "0" rather than empty, while grab_type, live_id and show_id start empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "red_packet_result_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackRedPacketResultShow implements ProguardKeep {
    public String grab_type = "";
    public String redpacket_grab_gold = "0";
    public String live_id = "";
    public String show_id = "";

}
