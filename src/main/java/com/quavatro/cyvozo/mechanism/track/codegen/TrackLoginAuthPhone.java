/*
 * Declares login_auth_phone as an Action log flagged real-time. Its errcode field is a string, so
 * a numeric error code must be converted before it is set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "login_auth_phone", md_etype = LogType.Action, isRealTime = true)
public class TrackLoginAuthPhone implements ProguardKeep {
    public String errcode = "";
    public String errmsg = "";
    public String enter = "";
}
