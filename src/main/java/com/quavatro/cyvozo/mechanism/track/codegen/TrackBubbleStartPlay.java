/*
 * Declares bubble_start_play as an Action log, not real-time. Its live_id and show_id fields start
 * as empty strings, not null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "bubble_start_play", md_etype = LogType.Action, isRealTime = false)
public class TrackBubbleStartPlay implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
}
