/*
 * Basic-type tracking event basic_smid_query, not real-time; smid and the start and end timestamps
 * are held as strings that default to empty.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

/**
 * 查询SDK模块日志
 */
@Track(md_eid = "basic_smid_query", isRealTime = false, md_etype = LogType.Basic)
public class TrackBasicSmidQuery implements ProguardKeep {
    public String smid = "";
    public String start_timestamp = "";
    public String end_timestamp = "";
}
