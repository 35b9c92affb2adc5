/*
 * User level-up event, declared as a Visit log with isRealTime false; an unset up_id stays 0,
 * which cannot be told from a real 0.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "user_level_up", md_etype = LogType.Visit, isRealTime = false)
public class TrackUserLevelUp implements ProguardKeep {

    public int up_id = 0;
}
