/*
 * Skill edit click, declared as a Click log with isRealTime false; card_name starts empty, so it
 * is non-null unless reassigned.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "skill_edit_click", md_etype = LogType.Click, isRealTime = false)
public class TrackSkillEditClick implements ProguardKeep {

    public String card_name = "";
}
