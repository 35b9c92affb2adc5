/*
 * Visit event "red_packet_sec_pop_show", not real time; redpacket_gold is held as a String, not a
 * number, and both fields start empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "red_packet_sec_pop_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackRedPacketSecPopShow implements ProguardKeep {
    public String redpacket_gold = ""; //红包最初发放额度
    public String live_id = ""; //直播流水号
}
