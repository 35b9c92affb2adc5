/*
 * Click-type tracking event banner_click, not real-time, carrying banner_id and from strings that
 * both default to empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * Banner的点击
 */
@Track(md_eid = "banner_click", isRealTime = false, md_etype = LogType.Click)
public class TrackBannerClick implements ProguardKeep {
    public String banner_id = "";
    public String from = "";
}
