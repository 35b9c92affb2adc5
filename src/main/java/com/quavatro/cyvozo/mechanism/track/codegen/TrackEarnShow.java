package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 主播中心--我的收入页
 */
@Track(md_eid = "my_earn_show", isRealTime = false, md_etype = LogType.Visit)
public class TrackEarnShow implements ProguardKeep {
}
