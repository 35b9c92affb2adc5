package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.e;

@e(a = LogType.Basic, b = false, c = "basic_abcd", d = false)
public class TrackBasicAbcd implements ProguardKeep{
    public String status;

    public String list;

    /**
     * Both fields start as empty strings, so an unset field is empty, never null.
     */
    public TrackBasicAbcd() {
        status = "";
        list = "";
    }
}
