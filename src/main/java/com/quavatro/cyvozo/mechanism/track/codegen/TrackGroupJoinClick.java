/*
 * Click event with md_eid group_join_click, not real-time; enter has no initializer, so it stays
 * null unless assigned.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "group_join_click", md_etype = LogType.Click)
public class TrackGroupJoinClick implements ProguardKeep {
    public String enter;
}
