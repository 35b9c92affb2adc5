/*
 * Skill card show event, declared as a Visit log rather than a Click, with isRealTime false;
 * card_name and from start null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "skill_card_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackSkillShow implements ProguardKeep {

    public String card_name;
    public String from;
}
