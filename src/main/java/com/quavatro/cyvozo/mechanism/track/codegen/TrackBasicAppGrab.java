/*
 * Declares basic_app_grab as a Basic log, not real-time. Its status and list fields start as empty
 * strings, not null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "basic_app_grab", md_etype = LogType.Basic, isRealTime = false)
public class TrackBasicAppGrab implements ProguardKeep {
    public String status = "";
    public String list = "";
}
