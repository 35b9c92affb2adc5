/*
 * Skill record edit click, declared as a Click log with isRealTime false; success is a string
 * starting empty, so the caller chooses its text.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "skill_record_edit_click", md_etype = LogType.Click, isRealTime = false)
public class TrackSkillRecordEditClick implements ProguardKeep {

    public String success = "";
}
