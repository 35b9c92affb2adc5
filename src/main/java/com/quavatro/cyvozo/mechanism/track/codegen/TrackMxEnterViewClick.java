/*
 * Click event "find_new_click", not real time; callers fill live_id and show_id, which otherwise
 * stay null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "find_new_click", md_etype = LogType.Click, isRealTime = false)
public class TrackMxEnterViewClick implements ProguardKeep {
    public String live_id;
    public String show_id;
}
