/*
 * Unobtained honor card show, declared as a Visit log with isRealTime true; it has no fields, so
 * the annotation alone describes it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "uc_honor_card_unobtain_show", md_etype = LogType.Visit, isRealTime = true)
public class TrackUcHonorCardUnobtainShow implements ProguardKeep {
}
