/*
 * Declares basic_install as a Basic log flagged real-time, with no fields of its own.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "basic_install", md_etype = LogType.Basic, isRealTime = true)
public class TrackBasicInstall implements ProguardKeep {
}
