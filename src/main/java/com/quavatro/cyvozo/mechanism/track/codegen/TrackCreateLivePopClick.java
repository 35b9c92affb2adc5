/*
 * Click-type tracking event create_live_pop_click, not real-time, with source and mode strings
 * that both default to empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 开播窗的点击
 */
@Track(md_eid = "create_live_pop_click", isRealTime = false, md_etype = LogType.Click)
public class TrackCreateLivePopClick implements ProguardKeep {
    public String source = "";
    public String mode = "";
}
