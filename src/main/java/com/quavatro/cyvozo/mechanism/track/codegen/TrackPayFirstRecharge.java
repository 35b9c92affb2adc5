/*
 * Declares pay_first_recharge as a Visit log, not real-time. Its enter and stage fields start as
 * empty strings, not null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pay_first_recharge", md_etype = LogType.Visit, isRealTime = false)
public class TrackPayFirstRecharge implements ProguardKeep {
    public String enter = "";
    public String stage = "";
}
