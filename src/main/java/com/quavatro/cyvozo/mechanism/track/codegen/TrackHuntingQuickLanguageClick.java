/*
 * Click event with md_eid hunting_quick_language_click, not real-time; qui_lan has no initializer
 * and stays null until assigned.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "hunting_quick_language_click", md_etype = LogType.Click)
public class TrackHuntingQuickLanguageClick implements ProguardKeep {
    public String qui_lan;
}
