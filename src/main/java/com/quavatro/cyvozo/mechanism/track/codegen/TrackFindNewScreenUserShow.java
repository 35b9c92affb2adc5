/*
 * Visit-type tracking event find_new_screen_user_show, not real-time; obj_uid, live_id and show_id
 * have no initializer and stay null unless set.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 屏幕用户展示数据
 */
@Track(md_eid = "find_new_screen_user_show", isRealTime = false, md_etype = LogType.Visit)
public class TrackFindNewScreenUserShow implements ProguardKeep {

    public String obj_uid;
    // 直播id
    public String live_id;
    public String show_id;


}
