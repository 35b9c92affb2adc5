/*
 * Data for a share outcome, declared as an Action log with isRealTime true. All six fields are
 * strings that start empty, so even timestamp is passed as text the caller supplies.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "share_result", md_etype = LogType.Action, isRealTime = true)
public class TrackShareResult implements ProguardKeep {

    public String status = "";
    public String errmsg = "";
    public String obj_id = "";
    public String obj_uid = "";
    public String platform = "";
    public String timestamp = "";
}
