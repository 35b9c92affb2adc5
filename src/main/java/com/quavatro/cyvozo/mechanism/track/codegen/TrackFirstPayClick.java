package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 首充礼包入口--点击
 */
@Track(md_eid = "first_pay_click", isRealTime = false, md_etype = LogType.Click)
public class TrackFirstPayClick implements ProguardKeep {
}
