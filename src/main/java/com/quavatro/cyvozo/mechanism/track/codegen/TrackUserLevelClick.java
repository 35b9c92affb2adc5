/*
 * User level click, declared as a Click log with isRealTime false; type starts empty, and up_id is
 * an int starting at 0.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "user_level_click", md_etype = LogType.Click, isRealTime = false)
public class TrackUserLevelClick implements ProguardKeep {

    public String type = "";
    public int up_id = 0;
}
