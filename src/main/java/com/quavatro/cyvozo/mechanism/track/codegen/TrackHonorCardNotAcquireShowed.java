/*
 * Visit event with md_eid cj_uc_honor_card_unobtain_show and isRealTime false; it has no fields,
 * so only the annotation describes it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "cj_uc_honor_card_unobtain_show", md_etype = LogType.Visit)
public class TrackHonorCardNotAcquireShowed implements ProguardKeep {
}
