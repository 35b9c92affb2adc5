/*
 * Event type for id "find_new_uc_infor_click" as a LogType.Click, not real time, carrying three
 * public String fields that stay null until set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "find_new_uc_infor_click", md_etype = LogType.Click, isRealTime = false)
public class TrackMxCardClick implements ProguardKeep {
    public String live_id;
    public String obj_uid;
    public String show_id;
}
