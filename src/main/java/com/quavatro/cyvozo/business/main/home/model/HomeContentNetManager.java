/*
 * Builds the home page's server requests. Each public method fills a parameter class, whose
 * RequestInfo annotation carries the path, retry flag and URL builder, then hands it to
 * RxHttp.request and returns an Observable that does nothing until subscribed. Feed, recent,
 * banner, label and rule calls return the ModelHttpResponse wrapper as is. The game bubble call
 * reduces it to a Boolean, and the broadcast calls unwrap it to HomeBroadcastContentModel. The
 * broadcast calls share one endpoint and differ only in the action value and time key they send.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleEnter;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerResponseModel;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastDeclaredModel;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeContentResultModel;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelResponseModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.functions.Func1;
import rx.Observable;

public class HomeContentNetManager {
    /**
     * 拉取feed流(每次20条)
     */
    public static Observable<ModelHttpResponse<HomeContentResultModel>> getHomeContent() {
        // Starts from sync_key 0 in direction 1, the same direction that getHomeContentSince uses.
        return fetchHomeContent(1, 0L);
    }

    /**
     * 从sync_key开始拉取feed流
     */
    public static Observable<ModelHttpResponse<HomeContentResultModel>> getHomeContentSince(long sync_key) {
        return fetchHomeContent(1, sync_key);
    }

    /**
     * 反向拉取feed流
     *
     * @param sync_key 起始点
     */
    public static Observable<ModelHttpResponse<HomeContentResultModel>> getHomeContentBefore(long sync_key) {
        // Differs from getHomeContentSince only in sending direction 0.
        return fetchHomeContent(0, sync_key);
    }

    /**
     * Every feed request asks for 20 entries. tagid is read from HomeFeedLabelCache each time this
     * runs, so changing the selected label changes the next request without any extra argument.
     */
    public static Observable<ModelHttpResponse<HomeContentResultModel>> fetchHomeContent(int direction, long sync_key) {
        HomeContentParam param = new HomeContentParam();
        param.direction = direction;
        param.sync_key = sync_key;
        param.count = 20;
        param.tagid = HomeFeedLabelCache.getInstance().getCurrentTagId();
        return RxHttp.request(param, new ModelHttpResponse(HomeContentResultModel.class), null, (byte) 0);
    }

    /**
     * 拉取最近观看
     */
    public static Observable<ModelHttpResponse<HomeContentResultModel>> getRecentContent() {
        // HomeRecentParam declares no fields of its own, so nothing beyond what ParamEntity
        // supplies is set here.
        HomeRecentParam param = new HomeRecentParam();
        return RxHttp.request(param, new ModelHttpResponse(HomeContentResultModel.class), null, (byte) 0);
    }

    /**
     * 获取feed顶部&中部 banner
     */
    public static Observable<ModelHttpResponse<BannerResponseModel>> getHomeBanners(int type) {
        // Uses the same banner_list path as getRoomBanners; only the type differs between callers.
        HomeBannerParam param = new HomeBannerParam();
        param.type = type;
        return RxHttp.request(param, new ModelHttpResponse(BannerResponseModel.class), null, (byte) 0);
    }

    /**
     * 获取房间bottom Banner
     */
    public static Observable<ModelHttpResponse<BannerResponseModel>> getRoomBanners(int type, String live_id) {
        // The room variant adds live_id to the type, so the room request is keyed by the room as
        // well.
        RoomBannerParam param = new RoomBannerParam();
        param.type = type;
        param.live_id = live_id;
        return RxHttp.request(param, new ModelHttpResponse(BannerResponseModel.class), null, (byte) 0);
    }

    /**
     * 获取Feed标签
     */
    public static Observable<ModelHttpResponse<HomeFeedLabelResponseModel>> getHomeFeedLabels() {
        HomeFeedLabelParam param = new HomeFeedLabelParam();
        return RxHttp.request(param, new ModelHttpResponse(HomeFeedLabelResponseModel.class), null, (byte) 0);
    }

    /**
     * 进入游戏气泡
     */
    public static Observable<Boolean> enterGameBubble() {
        // Unlike the other requests here, BubbleEnterParam's annotation sets no reTry and uses
        // InkeURLBuilder.
        BubbleEnterParam param = new BubbleEnterParam();
        return RxHttp.request(param, new ModelHttpResponse<GameBubbleEnter>(GameBubbleEnter.class), null, (byte) 0)
                .map(new Func1<ModelHttpResponse<GameBubbleEnter>, Boolean>() {
                    @Override
                    public Boolean call(ModelHttpResponse<GameBubbleEnter> gameBubbleEnterBubble) {
                        return checkEnterResult(gameBubbleEnterBubble);
                    }

                    private Boolean checkEnterResult(ModelHttpResponse<GameBubbleEnter> gameBubbleEnterBubble) {
                        // A null response, a missing result entity or a failed status each yield
                        // false, so subscribers see one Boolean instead of the wrapper; errors
                        // from the request itself still arrive through onError.
                        if (gameBubbleEnterBubble == null
                                || gameBubbleEnterBubble.getResultEntity() == null
                                || !gameBubbleEnterBubble.isSuccess()) {
                            return false;
                        }
                        return true;
                    }
                });
    }

    /**
     * The public fields are the request parameters, all set by fetchHomeContent.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/link/fetch_v2", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class HomeContentParam extends ParamEntity {
        public int direction;
        public long sync_key;
        public int count;

        public int tagid;
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/link/past_view", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class HomeRecentParam extends ParamEntity {
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/activity/banner_list", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class HomeBannerParam extends ParamEntity {
        int type;
    }

    /**
     * Shares its path with HomeBannerParam; only the extra live_id field distinguishes the room
     * request.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/activity/banner_list", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class RoomBannerParam extends ParamEntity {
        int type;
        String live_id;
    }

    /**
     * Like HomeRecentParam, declares no fields of its own.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/link/fetch_label", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class HomeFeedLabelParam extends ParamEntity {
    }

    //游戏气泡入口
    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/enter", builder = InkeURLBuilder.class)
    private static class BubbleEnterParam extends ParamEntity {
    }


    //广播内容
    @UrlBuilder.RequestInfo(path = "App_HOST/api/hall/radio", reTry = true, builder = InkeDefaultURLBuilder.class)
    public static class BroadcastContentParam extends ParamEntity {
        /**
         * 操作指令
         */
        int action;
        /**
         * 时间戳
         */
        long time_key;
    }


    /**
     * The ModelHttpResponse wrapper is dropped here, so callers receive only the model and must call
     * isSuccess() on it themselves, as GiftBroadcastRepository does.
     */
    private static Observable<HomeBroadcastContentModel> requestBroadcastContent(long startTime, int action) {
        // Every broadcast variant goes through here, and they differ only in the action and
        // time_key they set.
        BroadcastContentParam param = new BroadcastContentParam();
        param.action = action;
        param.time_key = startTime;
        return RxHttp.request(param, new ModelHttpResponse(HomeBroadcastContentModel.class), null, (byte) 0)
                .map(new Func1<ModelHttpResponse, HomeBroadcastContentModel>() {
                    @Override
                    public HomeBroadcastContentModel call(ModelHttpResponse result) {
                        return unwrapBroadcastContent(result);
                    }
                });
    }

    /**
     * A null wrapper maps to null, which the incremental handler in GiftBroadcastRepository checks
     * for; otherwise the result entity is cast to the broadcast model.
     */
    private static HomeBroadcastContentModel unwrapBroadcastContent(ModelHttpResponse result) {
        if (result == null)
            return null;
        return (HomeBroadcastContentModel) result.getResultEntity();
    }

    /**
     * The variants send actions 0, 1, 2, 3 and 5 respectively. Only the first three pass the
     * caller's time key; the last two always send 0.
     */
    public static Observable<HomeBroadcastContentModel> getBroadcastsBefore(long startTime) {
        int action = 0;
        return requestBroadcastContent(startTime, action);
    }

    public static Observable<HomeBroadcastContentModel> getBroadcastsAfter(long startTime) {
        int action = 1;
        return requestBroadcastContent(startTime, action);
    }

    /**
     * GiftBroadcastRepository calls this for its incremental polls, passing its lastTimeKey.
     */
    public static Observable<HomeBroadcastContentModel> getBroadcastsSince(long startTime) {
        int action = 2;
        return requestBroadcastContent(startTime, action);
    }

    /**
     * 全量拉取广播
     */
    public static Observable<HomeBroadcastContentModel> getLatestBroadcasts() {
        // GiftBroadcastRepository calls this for its full fetch; the time key is fixed at 0
        // instead of coming from the caller.
        int action = 3;
        return requestBroadcastContent(0, action);
    }

    public static Observable<HomeBroadcastContentModel> getTopBroadcasts() {
        int action = 5;
        return requestBroadcastContent(0, action);
    }


    //广播规则说明
    @UrlBuilder.RequestInfo(path = "App_HOST/api/hall/radio_rule", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class BroadcastDeclaredParam extends ParamEntity {
    }

    //广播规则说明
    public static Observable<ModelHttpResponse<HomeBroadcastDeclaredModel>> getBroadcastRules() {
        // Returns the wrapper unchanged, so the caller checks success itself.
        BroadcastDeclaredParam broadcastDeclaredParam = new BroadcastDeclaredParam();
        return RxHttp.request(broadcastDeclaredParam, new ModelHttpResponse(HomeBroadcastDeclaredModel.class), null, (byte) 0);
    }

    //告白参数
    @UrlBuilder.RequestInfo(path = "App_HOST/api/confession/publish", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class ConfessionPulishParam extends ParamEntity {
        int type;
        int count;
        //告白对象 id
        int recver;
        //告白内容
        String content;
    }

    //进入告白
    @UrlBuilder.RequestInfo(path = "App_HOST/api/confession/enter", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class ConfessionEnterParam extends ParamEntity {
    }

    //用户信息
    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/info", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class UserInfoReqParam extends ParamEntity {
        //id 对方id
        public int id;
        public int check;
    }
}
