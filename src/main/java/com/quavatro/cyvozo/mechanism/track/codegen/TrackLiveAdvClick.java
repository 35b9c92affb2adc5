/*
 * Click event with md_eid live_adv_click, not real-time; id starts null and the int pos starts at
 * 0 until they are set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "live_adv_click", md_etype = LogType.Click)
public class TrackLiveAdvClick implements ProguardKeep {
    public String id;
    public int pos;
}
