/*
 * Click event with md_eid cj_contribution_stealth_click and isRealTime false; live_id and show_id
 * start as empty strings rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "cj_contribution_stealth_click", md_etype = LogType.Click)
public class TrackGiftContributionStealth implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
}
