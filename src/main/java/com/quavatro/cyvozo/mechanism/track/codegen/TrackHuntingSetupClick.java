/*
 * Click event with md_eid hunting_setup_click, not real-time; it has no fields, so the annotation
 * values are all it carries.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "hunting_setup_click", md_etype = LogType.Click)
public class TrackHuntingSetupClick implements ProguardKeep {
}
