/*
 * Click event with md_eid hunting_operate_click, not real-time; manage_type has no initializer and
 * stays null until assigned.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "hunting_operate_click", md_etype = LogType.Click)
public class TrackHuntingOperateClick implements ProguardKeep {
    public String manage_type;
}
