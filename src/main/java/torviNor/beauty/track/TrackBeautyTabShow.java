/*
 * Visit event "beauty_tab_show", not real-time and without path info, reporting the beauty type
 * and the live room id as strings.
 */
package torviNor.beauty.track;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(
        md_eid = "beauty_tab_show",
        isCarryPathInfo = false,
        isRealTime = false,
        md_etype = LogType.Visit
)
public class TrackBeautyTabShow implements ProguardKeep {
    //美颜类型
    public String type = "";

    //直播间id
    public String live_id = "";
}
