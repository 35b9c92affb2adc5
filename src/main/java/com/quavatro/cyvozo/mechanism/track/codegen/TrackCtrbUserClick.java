/*
 * Click-type tracking event ctrb_user_click, not real-time, for ranking clicks, with one type
 * string that defaults to empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 点击他人主页头部日榜\周榜\月榜(支持天周月贡献版统计)
 */
@Track(md_eid = "ctrb_user_click", isRealTime = false, md_etype = LogType.Click)
public class TrackCtrbUserClick implements ProguardKeep {
    public String type = "";
}
