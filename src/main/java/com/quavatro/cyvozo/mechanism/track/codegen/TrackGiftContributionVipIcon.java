/*
 * Click event with md_eid room_vip_icon_click, not real-time; live_id, show_id and from each start
 * as an empty string rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "room_vip_icon_click", md_etype = LogType.Click)
public class TrackGiftContributionVipIcon implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
    public String from = "";
}
