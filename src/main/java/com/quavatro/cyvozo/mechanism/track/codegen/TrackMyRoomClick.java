/*
 * Declares a fieldless Click event type with id "uc_my_room_click" and isRealTime set to false.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "uc_my_room_click", md_etype = LogType.Click, isRealTime = false)
public class TrackMyRoomClick implements ProguardKeep {
}
