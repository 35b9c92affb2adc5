/*
 * Declares login_result as an Action log flagged real-time. All six fields, is_new and errcode
 * included, are strings that start empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "login_result", md_etype = LogType.Action, isRealTime = true)
public class TrackLoginResult implements ProguardKeep {
    public String platform = "";
    public String is_new = "";
    public String errcode = "";
    public String errmsg = "";
    public String enter = "";
    public String group = "";
}
