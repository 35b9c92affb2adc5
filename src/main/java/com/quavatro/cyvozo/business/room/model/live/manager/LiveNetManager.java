/*
 * Static helpers that each build a fresh request parameter object, copy their arguments into it,
 * and hand it with an empty typed response container to the HTTP layer, returning an Observable of
 * that response. Each nested ParamEntity subclass names its endpoint path and URL builder class in
 * a RequestInfo annotation. Most helpers go through RxHttp.requestWrapped. reportLive and keepLink
 * use RxHttp.requestPost, and shareToHall and getForbidList call HttpClient's post and get
 * directly. No state is shared between calls, so the helpers need no call order, and a null
 * callback is passed where the signature takes none.
 */
package com.quavatro.cyvozo.business.room.model.live.manager;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankListModel;
import com.quavatro.cyvozo.business.room.entity.ForbidListEntity;
import com.quavatro.cyvozo.business.room.entity.ReportReasonModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveNowPublishResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.model.live.req.ReqReportReasonParam;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefineUrlBuilder;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpClient;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.functions.Func1;
import rx.Observable;

public class LiveNetManager {
    /**
     * Emits the whole wrapped response and forwards the caller's callback, so the caller must
     * check success and the model itself, unlike fetchLiveInfo.
     */
    public static Observable<ModelHttpResponse<LiveResultModel>> getLiveInfo(HttpCallback<ModelHttpResponse<LiveResultModel>> httpCallback, String id) {
        GetLiveInfoReq getLiveInfoReq = new GetLiveInfoReq();
        getLiveInfoReq.id = id;
        return RxHttp.requestWrapped(getLiveInfoReq, new ModelHttpResponse(LiveResultModel.class), httpCallback, (byte) 0);
    }
    
    /**
     * Sends the same request as getLiveInfo with no callback, then unwraps it so subscribers get
     * only the model.
     */
    public static Observable<LiveResultModel> fetchLiveInfo(final String id) {
        GetLiveInfoReq getLiveInfoReq = new GetLiveInfoReq();
        getLiveInfoReq.id = id;
        // The map turns any unusable response into an onError with a RuntimeException, so onNext
        // always receives a model whose live field is non-null.
        return RxHttp.requestWrapped(getLiveInfoReq, new ModelHttpResponse(LiveResultModel.class), null, (byte) 0).map(new Func1<ModelHttpResponse<LiveResultModel>, LiveResultModel>() {
            @Override
            public LiveResultModel call(ModelHttpResponse<LiveResultModel> response) {
                // Fails the stream when the response carries no live room
                if (!response.isSuccess() || response.getModel() == null || response.getModel().live == null) {
                    throw new RuntimeException("获取房间信息失败");
                }
                return response.getModel();
            }
        });
    }
    
    /**
     * Pages through the room's users from start with count entries, with no callback; nocache
     * keeps its field default of 0.
     */
    public static Observable<ModelHttpResponse<LiveUsersResultModel>> getLiveUsers(String id, int start, int count) {
        GetLiveUsersReq getLiveUsersReq = new GetLiveUsersReq();
        getLiveUsersReq.id = id;
        getLiveUsersReq.start = start;
        getLiveUsersReq.count = count;
        return RxHttp.requestWrapped(getLiveUsersReq, new ModelHttpResponse(LiveUsersResultModel.class), null, (byte) 0);
    }
    
    /**
     * nocache is set only when noCache is true. For example, noCache true with start 0 and count
     * 20 sends nocache 1 on the first page of 20, while false leaves the default 0, so this
     * behaves like getLiveUsers plus a callback.
     */
    public static Observable<ModelHttpResponse<LiveUsersResultModel>> getLiveUsersNoCache(HttpCallback<ModelHttpResponse<LiveUsersResultModel>> httpCallback, String id, int start, int count, boolean noCache) {
        GetLiveUsersReq getLiveUsersReq = new GetLiveUsersReq();
        getLiveUsersReq.id = id;
        getLiveUsersReq.start = start;
        getLiveUsersReq.count = count;
        if (noCache) {
            getLiveUsersReq.nocache = 1;
        }
        return RxHttp.requestWrapped(getLiveUsersReq, new ModelHttpResponse(LiveUsersResultModel.class), httpCallback, (byte) 0);
    }
    
    /**
     * The room id is an int here, while the other live helpers take it as a String.
     */
    public static Observable<ModelHttpResponse<LiveNowPublishResultModel>> getLiveNowPublish(HttpCallback<ModelHttpResponse<LiveNowPublishResultModel>> httpCallback, int id) {
        GetLiveNowPublishReq getLiveNowPublishReq = new GetLiveNowPublishReq();
        getLiveNowPublishReq.id = id;
        return RxHttp.requestWrapped(getLiveNowPublishReq, new ModelHttpResponse(LiveNowPublishResultModel.class), httpCallback, (byte) 0);
    }
    
    /**
     * Uses the public ReqReportReasonParam from the req package rather than a nested class, and
     * passes no callback.
     */
    public static Observable<ModelHttpResponse<ReportReasonModel>> getReportReasons(String type) {
        ReqReportReasonParam reqReportReasonParam = new ReqReportReasonParam();
        reqReportReasonParam.type = type;
        return RxHttp.requestWrapped(reqReportReasonParam, new ModelHttpResponse(ReportReasonModel.class), null, (byte) 0);
    }
    
    /**
     * Fetches the score list for one user, uid, in room liveid; the callback receives the wrapped
     * MakeFriendAudiosScoreEvent.
     */
    public static Observable<ModelHttpResponse<MakeFriendAudiosScoreEvent>> getAudioScores(HttpCallback<ModelHttpResponse<MakeFriendAudiosScoreEvent>> httpCallback, String liveid, int uid) {
        AudioScoreListRequestParam audioScoreListRequestParam = new AudioScoreListRequestParam();
        audioScoreListRequestParam.liveid = liveid;
        audioScoreListRequestParam.uid = uid;
        return RxHttp.requestWrapped(audioScoreListRequestParam, new ModelHttpResponse(MakeFriendAudiosScoreEvent.class), httpCallback, (byte) 0);
    }
    
    /**
     * One page of a room's rank list (rank_list; type "love" is the love-value ranking of the
     * user liverUid, the one on the seat).
     */
    public static Observable<ModelHttpResponse<MakeFriendRankListModel>> getRankList(HttpCallback<ModelHttpResponse<MakeFriendRankListModel>> httpCallback, String liveid, int liverUid, int uid, int start, int count, String type) {
        RankListRequestParam rankListRequestParam = new RankListRequestParam();
        rankListRequestParam.liveid = liveid;
        rankListRequestParam.liver_uid = liverUid;
        rankListRequestParam.uid = uid;
        rankListRequestParam.start = start;
        rankListRequestParam.count = count;
        // type is sent as given, with no default, so a null type leaves the rank list type to
        // whatever the request layer does with null fields.
        rankListRequestParam.type = type;
        return RxHttp.requestWrapped(rankListRequestParam, new ModelHttpResponse(MakeFriendRankListModel.class), httpCallback, (byte) 0);
    }
    
    /**
     * Posts through HttpClient directly with a ModelResponseHandler instead of ModelHttpResponse, so
     * the emitted type differs from the other helpers. The client gets the application context,
     * not the caller's.
     */
    public static Observable<ModelResponseHandler<BaseModel>> shareToHall(String liveid, String share_desc, int label_id, String label_name, String live_game_info, HttpCallback<ModelResponseHandler<BaseModel>> httpCallback) {
        ShareToHallRequestParam shareToHallRequestParam = new ShareToHallRequestParam();
        shareToHallRequestParam.liveid = liveid;
        shareToHallRequestParam.share_desc = share_desc;
        shareToHallRequestParam.label_id = label_id;
        shareToHallRequestParam.label_name = label_name;
        shareToHallRequestParam.live_game_info = live_game_info;
        // A raw ModelResponseHandler parses the reply into BaseModel, so callers get only the base
        // fields, with no result data of their own.
        ModelResponseHandler modelResponseHandler = new ModelResponseHandler(BaseModel.class);
        return HttpClient.getInstance(ContextUtils.getContext().getApplicationContext()).post(shareToHallRequestParam, modelResponseHandler, httpCallback, (byte) 0);
    }
    
    /**
     * Sends a GET through HttpClient directly rather than RxHttp. The caller's callback receives
     * the ModelHttpResponse.
     */
    public static Observable<ModelHttpResponse<ForbidListEntity>> getForbidList(String id, HttpCallback<ModelHttpResponse<ForbidListEntity>> httpCallback) {
        ForbidListRequestParam forbidListRequestParam = new ForbidListRequestParam();
        forbidListRequestParam.id = id;
        // The raw ModelHttpResponse is built with ForbidListEntity as the parse target and
        // returned through the generic signature unchecked.
        ModelHttpResponse response = new ModelHttpResponse(ForbidListEntity.class);
        return HttpClient.getInstance(ContextUtils.getContext().getApplicationContext()).get(forbidListRequestParam, response, httpCallback, (byte) 0);
    }
    
    /**
     * A POST through requestPost. Unlike the other helpers, uid here is a String, and type is a
     * numeric report category with source naming where the report came from.
     */
    public static Observable<ModelHttpResponse<BaseModel>> reportLive(HttpCallback<ModelHttpResponse<BaseModel>> httpCallback, String id, String uid, String reason, int type, String source) {
        ReportReq reportReq = new ReportReq();
        reportReq.id = id;
        reportReq.uid = uid;
        reportReq.reason = reason;
        reportReq.type = type;
        reportReq.source = source;
        return RxHttp.requestPost(reportReq, new ModelHttpResponse(BaseModel.class), httpCallback, (byte) 0);
    }
    
    /**
     * Posts the room id and a slot number to the link keep endpoint and emits only a BaseModel
     * result, so callers see success or failure, not data.
     */
    public static Observable<ModelHttpResponse<BaseModel>> keepLink(HttpCallback<ModelHttpResponse<BaseModel>> httpCallback, String id, int slot) {
        KeepLinkReq keepLinkReq = new KeepLinkReq();
        keepLinkReq.id = id;
        keepLinkReq.slot = slot;
        return RxHttp.requestPost(keepLinkReq, new ModelHttpResponse(BaseModel.class), httpCallback, (byte) 0);
    }
    
    /**
     * The annotation gives the endpoint path and the URL builder class. The fields hold the values
     * that getLiveInfo and fetchLiveInfo set.
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/live/info", builder = InkeDefaultURLBuilder.class)
    private static class GetLiveInfoReq extends ParamEntity {
        String id;
        /**
         * Fixed at 1; neither helper changes it, so every live info request sends the same value.
         */
        int multiaddr = 1;
    }
    
    @UrlBuilder.RequestInfo(url = "App_HOST/api/live/users", builder = InkeDefaultURLBuilder.class)
    private static class GetLiveUsersReq extends ParamEntity {
        int count;
        String id;
        /**
         * Stays 0 unless getLiveUsersNoCache is called with noCache true.
         */
        int nocache = 0;
        int start;
    }
    
    /**
     * The only request here built with InkeDefineUrlBuilder instead of InkeDefaultURLBuilder.
     * apiv, multiaddr and source are constants that getLiveNowPublish never changes.
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/live/user_publish", builder = InkeDefineUrlBuilder.class)
    private static class GetLiveNowPublishReq extends ParamEntity {
        float apiv = 1.0f;
        int id;
        int multiaddr = 1;
        String source = "client";
    }
    
    @UrlBuilder.RequestInfo(url = "App_HOST/api/link/share_v2", builder = InkeDefaultURLBuilder.class)
    private static class ShareToHallRequestParam extends ParamEntity {
        public String label_name;
        public String liveid;
        public String share_desc;
        /**
         * Always true; shareToHall has no argument for it.
         */
        public boolean new_model = true;
        public int label_id;
        public String live_game_info;
    }
    
    @UrlBuilder.RequestInfo(url = "App_HOST/api/resident/forbid/list", builder = InkeDefaultURLBuilder.class)
    private static class ForbidListRequestParam extends ParamEntity {
        public String id;
    }
    
    @UrlBuilder.RequestInfo(url = "App_HOST/api/room/score_list", builder = InkeDefaultURLBuilder.class)
    private static class AudioScoreListRequestParam extends ParamEntity {
        String liveid;
        int uid;
    }
    
    /**
     * Fields match the arguments of getRankList one for one, with liver_uid taking liverUid.
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/room/rank_list", builder = InkeDefaultURLBuilder.class)
    private static class RankListRequestParam extends ParamEntity {
        String liveid;
        int liver_uid;
        int uid;
        int start;
        int count;
        String type;
    }
    
    @UrlBuilder.RequestInfo(url = "App_HOST/api/live/report", builder = InkeDefaultURLBuilder.class)
    private static class ReportReq extends ParamEntity {
        String id;
        String reason;
        String source;
        int type;
        String uid;
    }
    
    /**
     * Used only by keepLink.
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/live/link_keep", builder = InkeDefaultURLBuilder.class)
    private static class KeepLinkReq extends ParamEntity {
        String id;
        int slot;
    }
}
