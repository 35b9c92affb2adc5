/*
 * Click-type tracking event game_set_click, not real-time, with live_id and show_id strings that
 * both default to empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 娱乐游戏点击
 */
@Track(md_eid = "game_set_click", isRealTime = false, md_etype = LogType.Click)
public class TrackGameSetClick implements ProguardKeep {
    public String live_id = "";
    public String show_id = "";
}
