/*
 * Profile complete click, declared as a Click log with isRealTime false; it has no fields, so the
 * annotation alone describes it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "user_profile_complete_click", md_etype = LogType.Click, isRealTime = false)
public class TrackUserProfileComplete implements ProguardKeep {
}
