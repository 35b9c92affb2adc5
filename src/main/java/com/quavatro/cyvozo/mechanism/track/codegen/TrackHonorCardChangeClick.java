/*
 * Click event with md_eid honor_card_change_click, not real-time; it has no fields, so its
 * annotation values are its only data.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "honor_card_change_click", md_etype = LogType.Click)
public class TrackHonorCardChangeClick implements ProguardKeep {
}
