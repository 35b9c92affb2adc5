/*
 * Visit event with md_eid cj_contribution_tab_visit, not real-time, carrying live_id, show_id and
 * two tab keys; all four fields start as empty strings rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "cj_contribution_tab_visit", md_etype = LogType.Visit)
public class TrackGiftContributionListTab implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
    public String tab_key1 = "";
    public String tab_key2 = "";
}
