package com.quavatro.cyvozo.tracker.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.Map;

/**
 * One tracking record as it is uploaded (one JSON object per line).
 */
public class TrackerData implements ProguardKeep {
    public Map<String, Object> md_einfo;
    public String md_eid;
    public String md_etype;
    public String md_etime;
    public String md_userid;
    public String md_mod;
    public String md_path;
    public String md_session;
    public String md_chk;
}
