/*
 * Carries a single start_type string for the basic_startup event, which @Track tags as a real-time
 * Basic event.
 */
package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Basic, isRealTime = true, md_eid = "basic_startup", isCarryPathInfo = false)
public class TrackBasicStartup implements ProguardKeep{
    public String start_type;

    /**
     * start_type begins as an empty string, never null.
     */
    public TrackBasicStartup() {
        start_type = "";
    }
}
