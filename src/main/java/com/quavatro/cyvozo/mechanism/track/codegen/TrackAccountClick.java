package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 账户信息
 */
@Track(md_eid = "uc_account_click", isRealTime = false, md_etype = LogType.Click)
public class TrackAccountClick implements ProguardKeep {
}
