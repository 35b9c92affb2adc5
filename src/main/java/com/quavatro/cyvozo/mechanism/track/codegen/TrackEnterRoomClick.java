/*
 * Declares a click event, enter_room_click, that is not sent in real time; its only field, source,
 * starts as an empty string.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(md_etype = LogType.Click, md_eid = "enter_room_click", isRealTime = false)
public class TrackEnterRoomClick implements ProguardKeep {
    public String source = "";
}
