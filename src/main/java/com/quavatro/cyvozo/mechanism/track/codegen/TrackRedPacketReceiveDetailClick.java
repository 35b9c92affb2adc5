/*
 * Click event "red_packet_receive_detail_click", not real time, with live_id and redpacket_id
 * Strings that start empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "red_packet_receive_detail_click", md_etype = LogType.Click, isRealTime = false)
public class TrackRedPacketReceiveDetailClick implements ProguardKeep {
    public String live_id = "";
    public String redpacket_id = "";

}
