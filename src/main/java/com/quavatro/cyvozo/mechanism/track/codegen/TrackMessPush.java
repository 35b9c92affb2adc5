/*
 * Declares mess_push as a Visit log, not real-time, with no fields.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "mess_push", md_etype = LogType.Visit, isRealTime = false)
public class TrackMessPush implements ProguardKeep {
}
