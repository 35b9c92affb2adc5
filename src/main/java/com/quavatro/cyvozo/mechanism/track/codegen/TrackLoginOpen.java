/*
 * Declares login_open as a Visit log flagged real-time. Its get and enter fields start as empty
 * strings, not null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "login_open", md_etype = LogType.Visit, isRealTime = true)
public class TrackLoginOpen implements ProguardKeep {
    public String get = "";
    public String enter = "";
}
