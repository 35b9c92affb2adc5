/*
 * Click event with md_eid rank_click and isRealTime false; it has no fields, so only the
 * annotation describes this event.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "rank_click", md_etype = LogType.Click)
public class TrackHomeRankListClick implements ProguardKeep {
}
