/*
 * Plain data holder for a mic-next room event, carrying a list of sort entries, a `sec` count and
 * an `is_show` flag.
 */
package com.wellara.chorus.ktv.event.room;

import com.wellara.chorus.ktv.model.room.MsgSortInfo;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

public class MsgMicNextEvent implements ProguardKeep {
    public List<MsgSortInfo> sort_info;
    public int sec;
    public boolean is_show;
}
