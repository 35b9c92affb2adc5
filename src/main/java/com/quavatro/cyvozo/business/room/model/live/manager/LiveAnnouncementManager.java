/*
 * Builds room-info requests and hands them to RxHttp: one that reads the room's notice, title, tag
 * and background, and a POST that changes chosen fields of them. The manager holds no state of its
 * own. Each call makes a new parameter object and returns the Observable that RxHttp gives back.
 * The single instance lives in a nested holder class, which the JVM initialises once, on the first
 * getInstance call.
 */
package com.quavatro.cyvozo.business.room.model.live.manager;

import com.quavatro.cyvozo.business.audio.audience.ui.entity.LiveAnnouncementModel;
import com.quavatro.cyvozo.business.room.model.live.req.ReqLiveAnnouncementParam;
import com.quavatro.cyvozo.business.room.model.live.req.ReqUpdateLiveInfoParam;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import java.util.List;

import rx.Observable;

/**
 * 房间公告：读取公告、修改房间信息（标题、公告、背景、标签）
 */
public class LiveAnnouncementManager {

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private LiveAnnouncementManager() {
    }

    public static LiveAnnouncementManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The room's notice, title, tag and background as the server keeps them.
     */
    public Observable<HttpResponse<LiveAnnouncementModel>> getAnnouncement(String id, String liveType, String subLiveType, int creatorUid) {
        ReqLiveAnnouncementParam param = new ReqLiveAnnouncementParam();
        param.id = id;
        param.live_type = liveType;
        param.sub_live_type = subLiveType;
        param.creator_uid = creatorUid;
        // This read goes through RxHttp.request, while updateAnnouncement uses requestPost.
        return RxHttp.request(param, new HttpResponse<>(LiveAnnouncementModel.class), null, (byte) 0);
    }

    /**
     * Same request as getAnnouncement.
     */
    public Observable<HttpResponse<LiveAnnouncementModel>> requestAnnouncement(String id, String liveType, String subLiveType, int creatorUid) {
        return getAnnouncement(id, liveType, subLiveType, creatorUid);
    }

    /**
     * modifyCodes names the fields the server should take (101 tag, 102 title, 103 notice,
     * 104 background); the other values are sent as given.
     */
    public Observable<HttpResponse<BaseModel>> updateAnnouncement(String id, String tag, String liveType, String title, String content,
                                                                  String subLiveType, int bgId, List<Integer> modifyCodes) {
        ReqUpdateLiveInfoParam param = new ReqUpdateLiveInfoParam();
        param.id = id;
        param.room_tag = tag;
        param.live_type = liveType;
        param.name = title;
        param.announcement = content;
        param.sub_live_type = subLiveType;
        param.bg_id = bgId;
        // Example: to change only the title, pass [102]. The tag, content, background id and other
        // arguments are still put into the request exactly as given.
        param.update_arr = modifyCodes;
        return RxHttp.requestPost(param, new HttpResponse<>(BaseModel.class), null, (byte) 0);
    }

    /**
     * Loaded only when getInstance first touches it, which makes creation lazy without any locking
     * here.
     */
    private static final class SingletonHolder {
        private static final LiveAnnouncementManager INSTANCE = new LiveAnnouncementManager();
    }
}
