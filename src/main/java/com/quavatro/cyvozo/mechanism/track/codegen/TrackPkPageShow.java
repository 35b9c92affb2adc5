/*
 * Declares a fieldless Visit event type with id "pk_page_show" and isRealTime set to false.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "pk_page_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackPkPageShow implements ProguardKeep {
}
