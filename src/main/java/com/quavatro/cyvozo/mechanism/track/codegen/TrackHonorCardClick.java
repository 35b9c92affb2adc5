/*
 * Click event with md_eid honor_card_click, not real-time; enter, obj_uid and card_id have no
 * initializers, so each is null until set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "honor_card_click", md_etype = LogType.Click)
public class TrackHonorCardClick implements ProguardKeep {
    public String enter;
    public String obj_uid;
    public String card_id;
}
