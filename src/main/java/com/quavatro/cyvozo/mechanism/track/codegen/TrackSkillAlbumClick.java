/*
 * Skill picture click event, declared as a Click log with isRealTime false; card_name and from are
 * null until the caller sets them.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "skill_picture_click", md_etype = LogType.Click, isRealTime = false)
public class TrackSkillAlbumClick implements ProguardKeep {

    public String card_name;
    public String from;
}
