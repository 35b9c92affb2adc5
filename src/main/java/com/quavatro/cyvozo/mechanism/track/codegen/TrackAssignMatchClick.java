/*
 * Click-type tracking event assign_match_click, not real-time; its live_id, show_id and pk_switch
 * strings all default to empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 匹配按钮
 */
@Track(md_eid = "assign_match_click", isRealTime = false, md_etype = LogType.Click)
public class TrackAssignMatchClick implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
    public String pk_switch = "";
}
