/*
 * Declares push_click as a Click log, not real-time. All ten fields are strings that start empty,
 * so flags such as is_notify and times such as msgtime are set as text, and any left unset stay
 * empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "push_click", md_etype = LogType.Click, isRealTime = false)
public class TrackPushClick implements ProguardKeep {
    public String task_id = "";
    public String msgtime = "";
    public String target = "";
    public String type = "";
    public String busi_type = "";
    public String is_notify = "";
    public String notify_channel = "";
    public String brand = "";
    public String model = "";
    public String incremental = "";
}
