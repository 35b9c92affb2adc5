/*
 * Click event with md_eid live_code_share_click, not real-time. Its only constructor takes
 * platform, so there is no no-argument constructor and each instance is created by passing a
 * platform value, which may still be null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "live_code_share_click", md_etype = LogType.Click)
public class TrackLiveCodeShareClick implements ProguardKeep {
    public String platform;

    public TrackLiveCodeShareClick(String platform) {
        this.platform = platform;
    }
}
