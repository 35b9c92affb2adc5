package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * Click event enter_room_click, neither sampled nor realtime; source defaults to an empty string.
 */
@TrackEvent(type = LogType.Click, eventName = "enter_room_click", sampled = false, realtime = false)
public class TrackEnterRoomClick implements ProguardKeep {
    public String source = "";
}
