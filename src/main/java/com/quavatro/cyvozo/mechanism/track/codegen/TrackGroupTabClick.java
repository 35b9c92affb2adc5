/*
 * Click event with md_eid group_tab_click, not real-time; tab_key defaults to group, while enter
 * starts null until it is set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "group_tab_click", md_etype = LogType.Click)
public class TrackGroupTabClick implements ProguardKeep {
    public String tab_key = "group";
    public String enter;
}
