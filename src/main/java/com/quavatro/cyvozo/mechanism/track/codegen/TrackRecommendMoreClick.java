/*
 * Declares recommend_more_click as a Click log, not real-time, with no fields of its own.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "recommend_more_click", md_etype = LogType.Click, isRealTime = false)
public class TrackRecommendMoreClick implements ProguardKeep {
}
