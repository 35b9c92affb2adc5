/*
 * Builds analytics events for the red-packet feature and sends each one through the shared
 * Trackers instance. Each method creates a new generated event object, copies its arguments into
 * that object's fields and sends it at once. No state is kept between calls, so the methods can be
 * called in any order. Callers pass every value as a string, and several parameters land in fields
 * with different names.
 */
package com.quavatro.cyvozo.business.room.redpacket

import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedPacketGrabClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedPacketGrapingShow
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedPacketPopShow
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedPacketReceiveDetailClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedPacketRemindClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedPacketResultShow
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedPacketReturnClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedPacketSecPopShow
import com.quavatro.cyvozo.tracker.Trackers

object RedPacketTracker {
    /**
     * 红包气泡展示
     */
    fun trackPopShow(
        senderId: String,
        redPacketType: String,
        status: String,
        liveId: String,
        showId: String,
        redPacketId: String
    ) {
        val trackRedPacketPopShow = TrackRedPacketPopShow()
        // The sender's id is written to obj_uid, and the status argument goes to grab_type.
        trackRedPacketPopShow.obj_uid = senderId
        trackRedPacketPopShow.redpacket_type = redPacketType
        trackRedPacketPopShow.grab_type = status
        trackRedPacketPopShow.live_id = liveId
        trackRedPacketPopShow.show_id = showId
        trackRedPacketPopShow.redpacket_id = redPacketId
        Trackers.getInstance().sendTrackData(trackRedPacketPopShow)
    }

    /**
     * 红包抢点击
     */
    fun trackGrabClick(liveId: String, showId: String, redPacketId: String) {
        val trackRedPacketGrabClick = TrackRedPacketGrabClick()
        trackRedPacketGrabClick.live_id = liveId
        trackRedPacketGrabClick.show_id = showId
        trackRedPacketGrabClick.redpacket_id = redPacketId
        Trackers.getInstance().sendTrackData(trackRedPacketGrabClick)
    }

    /**
     * 红包抢结果展示
     */
    fun trackResultShow(liveId: String, showId: String, success: String, gold: String) {
        val trackRedPacketResultShow = TrackRedPacketResultShow()
        trackRedPacketResultShow.live_id = liveId
        trackRedPacketResultShow.show_id = showId
        // The success argument fills grab_type, the same field that the pop-show event fills from
        // status.
        trackRedPacketResultShow.grab_type = success
        trackRedPacketResultShow.redpacket_grab_gold = gold
        Trackers.getInstance().sendTrackData(trackRedPacketResultShow)
    }

    /**
     * 二次回去红包弹窗展示
     */
    fun trackSecPopShow(liveId: String, gold: String) {
        val trackRedPacketSecPopShow = TrackRedPacketSecPopShow()
        trackRedPacketSecPopShow.live_id = liveId
        // Only the live id and gold amount are sent; this event carries no packet id or show id.
        trackRedPacketSecPopShow.redpacket_gold = gold
        Trackers.getInstance().sendTrackData(trackRedPacketSecPopShow)

    }

    /**
     * 去发红包
     */
    fun trackReturnClick(uid: String, giftId: String, type: String) {
        val trackRedPacketReturnClick = TrackRedPacketReturnClick()
        // The type argument is stored as source_type, next to the target user id and the gift id.
        trackRedPacketReturnClick.obj_uid = uid
        trackRedPacketReturnClick.gift_id = giftId
        trackRedPacketReturnClick.source_type = type
        Trackers.getInstance().sendTrackData(trackRedPacketReturnClick)
    }

    /**
     * 通知我再开
     */
    fun trackRemindClick() {
        // This event has no fields, so sending it records only that the click happened.
        val trackRedPacketRemindClick = TrackRedPacketRemindClick()
        Trackers.getInstance().sendTrackData(trackRedPacketRemindClick)
    }

    /**
     * 领取详情点击
     */
    fun trackReceiveDetailClick(liveId: String, redPacketId: String) {
        val trackRedPacketReceiveDetailClick = TrackRedPacketReceiveDetailClick()
        trackRedPacketReceiveDetailClick.live_id = liveId
        trackRedPacketReceiveDetailClick.redpacket_id = redPacketId
        Trackers.getInstance().sendTrackData(trackRedPacketReceiveDetailClick)
    }

    /**
     * 拼手气显示
     */
    fun trackGrapingShow(list: List<TrackRedPacketGrapingShow.Info>) {
        val trackRedPacketGrapingShow = TrackRedPacketGrapingShow()
        // The list is assigned as given, so an empty list still sends an event.
        trackRedPacketGrapingShow.infos = list
        Trackers.getInstance().sendTrackData(trackRedPacketGrapingShow)
    }

}
