/*
 * Builds the parameter objects for two HTTP calls and passes them to RxHttp.requestWrapped: one
 * call fetches a page of a user's followings, the other fetches the live status of a batch of
 * users. Each parameter class carries a RequestInfo annotation that names its endpoint and URL
 * builder, and its public fields hold the values it supplies. Both methods return the Observable
 * from RxHttp, so the caller's subscription decides when the request is made.
 */
package com.quavatro.cyvozo.business.user.follow.model.manager;

import com.quavatro.cyvozo.business.room.entity.live.LiveIdModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.List;

import rx.Observable;

public class FollowNetManager {

    /**
     * The start argument is an offset into the whole list, not a page number; FollowRepository
     * passes page × 50 and a null callback.
     */
    public static Observable<ModelHttpResponse<UserFollowingOrFanListModel>> fetchFollowings(final int userId, int start, HttpCallback<ModelHttpResponse<UserFollowingOrFanListModel>> httpCallback) {
        ReqFollowParam reqFollowParam = new ReqFollowParam();
        reqFollowParam.id = userId;
        reqFollowParam.start = start;
        // The page size is fixed at 50, and FollowRepository's page arithmetic depends on this
        // value.
        reqFollowParam.count = 50;
        return RxHttp.requestWrapped(reqFollowParam, new ModelHttpResponse(UserFollowingOrFanListModel.class), httpCallback, (byte) 0);
    }

    /**
     * Only this request is marked cacheable; the live-status request is not.
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/user/relation/followings", cacheable = true, builder = InkeDefaultURLBuilder.class)
    static class ReqFollowParam extends ParamEntity {
        public int count;
        public int id;
        public int start;
    }

    public static Observable<ModelHttpResponse<LiveIdModel>> fetchLiveIds(List<UserFollowingOrFanModel> list) {
        // A null or empty list returns an empty response without any network call, so the id loop
        // below always has at least one element.
        if (list == null || list.size() < 1) {
            return Observable.just(new ModelHttpResponse(LiveIdModel.class));
        }
        // Comma-separated list of user ids
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        int i = 0;
        // Every id except the last gets a trailing comma, and the last is added on its own, so
        // there is no separator at the end: ids 7, 9, 12 give "7,9,12".
        while (i < size - 1) {
            sb.append(list.get(i).user.id + ",");
            i++;
        }
        sb.append(list.get(size - 1).user.id);
        LiveStatParam liveStatParam = new LiveStatParam();
        liveStatParam.uids = sb.toString();
        return RxHttp.requestWrapped(liveStatParam, new ModelHttpResponse(LiveIdModel.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(url = "App_HOST/api/user/living", builder = InkeDefaultURLBuilder.class)
    static class LiveStatParam extends ParamEntity {
        /**
         * Sent as 2.0 with every live-status request.
         */
        public float apiv = 2.0f;
        public String uids;
    }
}
