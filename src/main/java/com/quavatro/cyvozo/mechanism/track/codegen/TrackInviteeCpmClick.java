/*
 * Click event with md_eid invitee_cpm_click, not real-time; type and cost are both strings, and
 * each starts empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "invitee_cpm_click", md_etype = LogType.Click)
public class TrackInviteeCpmClick implements ProguardKeep {
    public String type = "";
    public String cost = "";
}
