/*
 * Declares push_guide_pop as a Visit log, not real-time, with no fields of its own.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "push_guide_pop", md_etype = LogType.Visit, isRealTime = false)
public class TrackPushGuidePop implements ProguardKeep {
}
