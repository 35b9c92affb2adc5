package com.quavatro.cyvozo.business.main.notification;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

/**
 * Server side of the interaction notifications.
 */
public class FeedNotifyNetManager {

    /**
     * Tells the server how many notifications of this type on this feed the user has seen (when a
     * row is read or deleted), so they are not counted as unread again.
     */
    public static Observable<ModelHttpResponse<BaseModel>> sendFeedReport(int uid, String notifyType, String feedId, int totalCount) {
        FeedReportParam param = new FeedReportParam();
        param.uid = uid;
        param.notify_type = notifyType;
        param.feed_id = feedId;
        param.count = totalCount;
        return RxHttp.requestPost(param, new ModelHttpResponse<>(BaseModel.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/feed/notify/report", needSession = true, builder = InkeDefaultURLBuilder.class)
    private static class FeedReportParam extends ParamEntity {
        public int uid;
        public String notify_type;
        public String feed_id;
        public int count;
    }
}
