/*
 * Data for a red-packet send click: @Track declares it a Click log with isRealTime false, and both
 * ids start as empty strings rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "red_packet_send_click", md_etype = LogType.Click, isRealTime = false)
public class TrackSendRedPacketClick implements ProguardKeep {

    public String live_id = "";
    public String show_id = "";
}
