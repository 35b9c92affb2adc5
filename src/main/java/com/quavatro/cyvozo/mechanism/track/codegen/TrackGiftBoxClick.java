/*
 * Click event with md_eid gift_box_click, not real-time, with one type field that starts as an
 * empty string rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "gift_box_click", md_etype = LogType.Click)
public class TrackGiftBoxClick implements ProguardKeep {
    public String type = "";
}
