/*
 * Declares a fieldless Click event type with id "pk_ctrb_click" and isRealTime set to false.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_ctrb_click", md_etype = LogType.Click, isRealTime = false)
public class TrackPkCtrbClick implements ProguardKeep {
}
