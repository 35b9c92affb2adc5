/*
 * Upgrade reminder click, declared as a Click log with isRealTime false; live_id and show_id are
 * null until the caller sets them.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "screen_up_remind_click", md_etype = LogType.Click, isRealTime = false)
public class TrackVipUpgradeReminderClick implements ProguardKeep {

    public String live_id;
    public String show_id;
}
