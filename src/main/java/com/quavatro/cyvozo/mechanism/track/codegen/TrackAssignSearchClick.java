package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 搜索按钮
 */
@Track(md_eid = "assign_search_click", isRealTime = false, md_etype = LogType.Click)
public class TrackAssignSearchClick implements ProguardKeep {
}
