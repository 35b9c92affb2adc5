/*
 * Click-type tracking event find_new_screen_click, not real-time, with one tab_name string that
 * stays null unless set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 屏幕点击数据
 */
@Track(md_eid = "find_new_screen_click", isRealTime = false, md_etype = LogType.Click)
public class TrackFindNewScreenClick implements ProguardKeep {

    public String tab_name;

}
