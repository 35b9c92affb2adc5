/*
 * Click event "live_beauty_para", not real-time and without path info; is_new, para and filter are
 * reported as strings, empty unless set.
 */
package torviNor.beauty.track;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(
        md_eid = "live_beauty_para",
        isCarryPathInfo = false,
        isRealTime = false,
        md_etype = LogType.Click
)
public class TrackLiveBeautyPara implements ProguardKeep {
    public String is_new = "";
    public String para = "";
    public String filter = "";
}
