/*
 * Click event "pk_mvp_sure_click", not real time, holding live_id, show_id and content Strings,
 * all initialised to empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_mvp_sure_click", md_etype = LogType.Click, isRealTime = false)
public class TrackPkMVPSureClick implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
    public String content = "";
}
