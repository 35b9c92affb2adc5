/*
 * Skill card complete click, declared as a Click log with isRealTime false; card_name starts
 * empty, so it is non-null unless reassigned.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "skill_card_complete_click", md_etype = LogType.Click, isRealTime = false)
public class TrackSkillCardCompleteClick implements ProguardKeep {

    public String card_name = "";
}
