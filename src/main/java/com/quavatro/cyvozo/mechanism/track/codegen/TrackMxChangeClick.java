/*
 * Click event "find_new_change_click", not real time, holding live_id and show_id as public
 * Strings that default to null when unassigned.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "find_new_change_click", md_etype = LogType.Click, isRealTime = false)
public class TrackMxChangeClick implements ProguardKeep {
    public String live_id;
    public String show_id;
}
