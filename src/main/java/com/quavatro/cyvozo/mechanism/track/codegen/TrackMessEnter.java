/*
 * Declares mess_enter as a Click log, not real-time. Its obj_uid and enter fields start as empty
 * strings, not null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "mess_enter", md_etype = LogType.Click, isRealTime = false)
public class TrackMessEnter implements ProguardKeep {
    public String obj_uid = "";
    public String enter = "";
}
