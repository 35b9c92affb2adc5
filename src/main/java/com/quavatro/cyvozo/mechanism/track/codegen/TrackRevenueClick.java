/*
 * Click event "uc_live_uid_center_click", not real time, with one type String that stays null
 * until set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "uc_live_uid_center_click", md_etype = LogType.Click, isRealTime = false)
public class TrackRevenueClick implements ProguardKeep {
    public String type;
}
