/*
 * Group click in the user center area, declared as a Click log with isRealTime false.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "uc_group_click", md_etype = LogType.Click, isRealTime = false)
public class TrackUCGroupClick implements ProguardKeep {

    /**
     * tab_key is preset to "group", so callers need only set enter, which starts null.
     */
    public String tab_key = "group";
    public String enter;
}
