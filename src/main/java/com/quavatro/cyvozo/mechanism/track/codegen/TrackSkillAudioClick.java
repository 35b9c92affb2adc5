/*
 * Skill record click event, declared as a Click log with isRealTime false; from is null until the
 * caller sets it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "skill_record_click", md_etype = LogType.Click, isRealTime = false)
public class TrackSkillAudioClick implements ProguardKeep {

    public String from;
}
