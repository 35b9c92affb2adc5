/*
 * Click event "red_packet_grab_click", not real time, carrying live_id, show_id and redpacket_id
 * Strings, each initialised to an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "red_packet_grab_click", md_etype = LogType.Click, isRealTime = false)
public class TrackRedPacketGrabClick implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
    public String redpacket_id = "";

}
