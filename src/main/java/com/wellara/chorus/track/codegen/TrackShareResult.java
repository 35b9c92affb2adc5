/*
 * Holds one share_result event as public strings. @Track tags it as a real-time Action event and
 * sets isCarryPathInfo true, the only class here that does so. A caller fills the fields after
 * construction.
 */
package com.wellara.chorus.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * share_result
 * 通过调用分享弹框后分享sdk最终分享状态的回调
 */
@Track(md_etype = LogType.Action, isRealTime = true, md_eid = "share_result", isCarryPathInfo = true)
public class TrackShareResult implements ProguardKeep{
    public String status;// 0失败/1成功

    public String errmsg;// 如果失败，记录失败原因

    public String obj_id;// 分享对应房间的id，如果不知道分享类型的，默认传-1

    public String obj_uid;// 分享对应房间对应的主播uid，如果不知道分享类型的，默认传-1

    public String platform;// qq,weixin_session.....

    public String timestamp;// 发生的时间戳，精确到毫秒

    /**
     * Each field starts as an empty string, so a field the caller never sets stays empty rather
     * than null.
     */
    public TrackShareResult() {
        status = "";
        errmsg = "";
        obj_id = "";
        obj_uid = "";
        platform = "";
        timestamp = "";
    }
}
