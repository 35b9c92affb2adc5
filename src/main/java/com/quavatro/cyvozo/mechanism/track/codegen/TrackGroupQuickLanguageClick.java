/*
 * Click event with md_eid group_quick_language_click, not real-time; group_id and pos are strings
 * that both start empty rather than null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "group_quick_language_click", md_etype = LogType.Click)
public class TrackGroupQuickLanguageClick implements ProguardKeep {
    public String group_id = "";
    public String pos = "";
}
