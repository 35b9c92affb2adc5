/*
 * Visit event with md_eid game_window_visit and isRealTime false; it has no fields, so the
 * annotation values are all it carries.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "game_window_visit", md_etype = LogType.Visit)
public class TrackGameWindowVisit implements ProguardKeep {
}
