package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 首充礼包入口--曝光
 */
@Track(md_eid = "first_pay_show", isRealTime = false, md_etype = LogType.Visit)
public class TrackFirstPayShow implements ProguardKeep {
}
