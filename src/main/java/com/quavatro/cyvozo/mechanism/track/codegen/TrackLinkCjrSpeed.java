/*
 * Declares link_cjr_speed as a Quality log, not real-time. All five fields, the start and end
 * times included, are strings that start empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "link_cjr_speed", md_etype = LogType.Quality, isRealTime = false)
public class TrackLinkCjrSpeed implements ProguardKeep {
    public String live_id = "";
    public String live_uid = "";
    public String start_time = "";
    public String end_time = "";
    public String type = "";
}
