/*
 * Visit-type tracking event banner_view, not real-time, with the same banner_id and from fields as
 * the banner click event.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * Banner的可见性
 */
@Track(md_eid = "banner_view", isRealTime = false, md_etype = LogType.Visit)
public class TrackBannerView implements ProguardKeep {
    public String banner_id = "";
    public String from = "";
}
