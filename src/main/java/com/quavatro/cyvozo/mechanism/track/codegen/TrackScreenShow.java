/*
 * Visit event "screen_show", not real time, with a single act_id String that starts empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "screen_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackScreenShow implements ProguardKeep {
    public String act_id = "";
}
