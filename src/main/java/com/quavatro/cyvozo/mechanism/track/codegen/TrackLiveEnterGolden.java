/*
 * Declares live_enter_golden as a Visit log, not real-time, with one live_id field that starts as
 * an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "live_enter_golden", md_etype = LogType.Visit, isRealTime = false)
public class TrackLiveEnterGolden implements ProguardKeep {
    public String live_id = "";
}
