/*
 * Declares basic_startup as a Basic log flagged real-time. Its start_type, group and channel
 * fields start as empty strings, not null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "basic_startup", md_etype = LogType.Basic, isRealTime = true)
public class TrackBasicStartup implements ProguardKeep {
    public String start_type = "";
    public String group = "";
    public String channel = "";
}
