/*
 * Click event with md_eid game_window_click and isRealTime false; it has no fields, so its @Track
 * values are its only data.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(isRealTime = false, md_eid = "game_window_click", md_etype = LogType.Click)
public class TrackGameWindowClick implements ProguardKeep {
}
