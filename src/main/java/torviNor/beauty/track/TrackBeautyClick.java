/*
 * Tracking event "beauty_click", logged as a click that is not real-time and carries no path info;
 * each String field is one reported parameter, empty by default.
 */
package torviNor.beauty.track;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(
        md_eid = "beauty_click",
        isCarryPathInfo = false,
        isRealTime = false,
        md_etype = LogType.Click
)
public class TrackBeautyClick implements ProguardKeep {
    //点击的美颜类型
    public String type = "";
    //直播状态
    public String living = "";
    //直播间id
    public String live_id = "";
    //点击的美颜参数名称
    public String para = "";
}
