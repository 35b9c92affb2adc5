/*
 * Follow-search click event, declared as a Click log with isRealTime false; it has no fields, so
 * the annotation alone describes it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "uc_follow_search", md_etype = LogType.Click, isRealTime = false)
public class TrackUcFollowSearch implements ProguardKeep {
}
