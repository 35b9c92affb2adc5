/*
 * Click event with md_eid group_enter_click, not real-time; enter has no initializer, so it is
 * null until the caller sets it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "group_enter_click", md_etype = LogType.Click)
public class TrackGroupEnterClick implements ProguardKeep {
    public String enter;
}
