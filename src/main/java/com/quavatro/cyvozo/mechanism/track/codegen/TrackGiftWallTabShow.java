/*
 * Visit event with md_eid gift_wall_tab_show, not real-time; tab_name has no initializer, so it is
 * null until set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "gift_wall_tab_show", md_etype = LogType.Visit)
public class TrackGiftWallTabShow implements ProguardKeep {
    public String tab_name;
}
