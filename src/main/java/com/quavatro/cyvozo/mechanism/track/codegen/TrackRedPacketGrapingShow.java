/*
 * Visit event "red_packet_graping_show", not real time, whose infos list holds nested Info
 * entries; the list itself starts null, while each Info's live_id starts empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

import java.util.List;

@Track(md_eid = "red_packet_graping_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackRedPacketGrapingShow implements ProguardKeep {
    public List<Info> infos;

    public static class Info implements ProguardKeep {
        public /* 直播流水号*/String live_id = "";

    }

}
