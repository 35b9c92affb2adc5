/*
 * Sends the favourite (collect) requests for live rooms: read state, set state, list my favourites
 * and push a live notice. Each method fills a private ParamEntity subclass whose RequestInfo
 * annotation pairs it with an endpoint path and InkeDefaultURLBuilder, then hands it to
 * RxHttp.request with a ModelHttpResponse bound to the expected data class. The caller gets the
 * returned Observable, and a callback where one is given.
 */
package com.quavatro.cyvozo.business.audio.favorite;

import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteGetState;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteLiveNotice;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteMyList;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteSetState;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class FavoriteModelImpl {

    /**
     * 用户是否收藏或订阅该直播间
     */
    public static Observable<ModelHttpResponse<FavoriteGetState>> getFavoriteState(
            int uid, String liveid, HttpCallback<ModelHttpResponse<FavoriteGetState>> callback) {
        FavoriteGetStateParam param = new FavoriteGetStateParam();
        param.uid = uid;
        param.liveid = liveid;
        // The class given to ModelHttpResponse must match the declared response type, because the raw
        // construction skips generic checks.
        return RxHttp.request(param, new ModelHttpResponse(FavoriteGetState.class), callback, (byte) 0);
    }

    /**
     * 发送直播通知
     */
    public static Observable<ModelHttpResponse<FavoriteLiveNotice>> getLiveNotice(String liveid) {
        LiveNoticeParam param = new LiveNoticeParam();
        param.liveid = liveid;
        // With a null callback the Observable is the only way to learn the outcome.
        return RxHttp.request(param, new ModelHttpResponse(FavoriteLiveNotice.class), null, (byte) 0);
    }

    /**
     * 用户收藏或取消收藏直播间
     */
    public static Observable<ModelHttpResponse<FavoriteSetState>> setFavoriteState(int uid,
                                                                       String liveid, int state, HttpCallback<ModelHttpResponse<FavoriteSetState>> callback) {
        FavoriteSetStateParam param = new FavoriteSetStateParam();
        param.uid = uid;
        param.liveid = liveid;
        param.state = state;
        // state is passed through unchanged; no value range is checked here.
        return RxHttp.request(param, new ModelHttpResponse(FavoriteSetState.class), callback, (byte) 0);
    }

    /**
     * 获取用户收藏的直播间列表
     */
    public static Observable<ModelHttpResponse<FavoriteMyList>> getMyFavorites(int uid, int page, int pagesize,
                                                                   HttpCallback<ModelHttpResponse<FavoriteMyList>> callback) {
        FavoriteMyListParam param = new FavoriteMyListParam();
        param.uid = uid;
        param.page = page;
        param.pagesize = pagesize;
        // page and pagesize are sent as given, with no bounds check.
        return RxHttp.request(param, new ModelHttpResponse(FavoriteMyList.class), callback, (byte) 0);
    }

    @UrlBuilder.RequestInfo(
            path = "App_HOST/api/room/collect/get_user_collect_state",
            builder = InkeDefaultURLBuilder.class)
    private static class FavoriteGetStateParam extends ParamEntity {
        int uid;
        String liveid;
    }

    @UrlBuilder.RequestInfo(
            path = "App_HOST/api/room/collect/push_user_notice",
            builder = InkeDefaultURLBuilder.class)
    private static class LiveNoticeParam extends ParamEntity {
        String liveid;
    }

    @UrlBuilder.RequestInfo(
            path = "App_HOST/api/room/collect/update_collect_state",
            builder = InkeDefaultURLBuilder.class)
    private static class FavoriteSetStateParam extends ParamEntity {
        int uid;
        String liveid;
        int state;
    }

    @UrlBuilder.RequestInfo(
            path = "App_HOST/api/room/collect/get_my_collects",
            builder = InkeDefaultURLBuilder.class)
    private static class FavoriteMyListParam extends ParamEntity {
        int uid;
        int page;
        int pagesize;
    }

}
