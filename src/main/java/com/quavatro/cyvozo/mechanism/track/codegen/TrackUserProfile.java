/*
 * User profile visit, declared as a Visit log with isRealTime false; obj_uid and enter both start
 * empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "user_profile", md_etype = LogType.Visit, isRealTime = false)
public class TrackUserProfile implements ProguardKeep {

    public String obj_uid = "";
    public String enter = "";
}
