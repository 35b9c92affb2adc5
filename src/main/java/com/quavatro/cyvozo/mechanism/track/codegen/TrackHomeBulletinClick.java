/*
 * Click event whose md_eid is gift_radio_click, not real-time; level has no initializer, so it is
 * null until set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "gift_radio_click", md_etype = LogType.Click)
public class TrackHomeBulletinClick implements ProguardKeep {
    public String level;
}
