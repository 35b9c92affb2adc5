/*
 * Data for a side live-room click, declared as a Click log with isRealTime false.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "side_live_click", md_etype = LogType.Click, isRealTime = false)
public class TrackSideLiveClick implements ProguardKeep {

    /**
     * These three ids are not initialized, so they stay null until the caller assigns them.
     */
    public String live_uid;
    public String live_id;
    public String show_id;
}
