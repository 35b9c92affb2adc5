/*
 * Declares radio_mixer_change as a Click log, not real-time. Its live_id and id fields start as
 * empty strings, not null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "radio_mixer_change", md_etype = LogType.Click, isRealTime = false)
public class TrackRadioMixerChange implements ProguardKeep {
    public String live_id = "";
    public String id = "";
}
