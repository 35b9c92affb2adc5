/*
 * Action event "push_arrive", not real time, with eight String fields; even timestamp and msgtime
 * are Strings, and every field starts empty, so unset ones are empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "push_arrive", md_etype = LogType.Action, isRealTime = false)
public class TrackPushArrive implements ProguardKeep {
    public String timestamp = "";
    public String task_id = "";
    public String msgtime = "";
    public String source = "";
    public String type = "";
    public String action = "";
    public String notify_enabled = "";
    public String busi_type = "";
}
