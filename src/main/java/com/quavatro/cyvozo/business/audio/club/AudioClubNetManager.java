/*
 * Builds a request parameter object for each audio club endpoint and passes it to RxHttp, which
 * returns an Observable of a ModelHttpResponse typed to the expected data model. Each nested
 * ParamEntity carries a RequestInfo annotation that gives its path under App_HOST and the URL
 * builder class, and its fields hold the values for that request. Permission and divide-rate
 * lookups go through requestPost and the rest go through request. Methods that take no callback
 * pass null, so their results arrive only through the Observable.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.audio.club.model.AudioClubLinkStateModle;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.business.audio.club.model.RealClubUsers;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeUrlNoAstBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.user.safety.AdultVerify;

import rx.Observable;

public class AudioClubNetManager {

    public static Observable<ModelHttpResponse<LinkApplyListEntity>> getLinkApplyList(String liveid) {
        // Passes a null callback, so the caller must subscribe to the returned Observable to get
        // the list.
        return getLinkApplyList(liveid, null);
    }

    public static Observable<ModelHttpResponse<LinkApplyListEntity>> getLinkApplyList(String liveid, HttpCallback<ModelHttpResponse<LinkApplyListEntity>> callback) {
        GetLinkListReq param = new GetLinkListReq();
        param.id = liveid;
        // The class given to ModelHttpResponse names the model that the response data is parsed
        // into; every request here passes the same final byte argument.
        return RxHttp.request(param, new ModelHttpResponse(LinkApplyListEntity.class), callback, (byte) 0);
    }

    public static Observable<ModelHttpResponse<AudioClubLinkStateModle>> getClubLinkState(String liveid, HttpCallback<ModelHttpResponse<AudioClubLinkStateModle>> callback) {
        ReqClubLinkParam param = new ReqClubLinkParam();
        param.liveid = liveid;
        return RxHttp.request(param, new ModelHttpResponse(AudioClubLinkStateModle.class), callback, (byte) 0);
    }

    /**
     * Sent as a POST with the user id and live id, and parsed into ClubPermissionModel.
     */
    public static Observable<ModelHttpResponse<ClubPermissionModel>> getClubPermission(int uid,String liveId, HttpCallback<ModelHttpResponse<ClubPermissionModel>> callback) {
        ReqClubPermissionParam param = new ReqClubPermissionParam();
        param.uid = uid;
        param.liveId = liveId;
        param.uid = uid;
        return RxHttp.requestPost(param, new ModelHttpResponse<ClubPermissionModel>(ClubPermissionModel.class), callback, (byte) 0);
    }



    /**
     * This is the only request built with InkeURLBuilder; the others use InkeDefaultURLBuilder,
     * except the adult check, which uses InkeUrlNoAstBuilder.
     */
    public static Observable<ModelHttpResponse<RealClubUsers>> getRealClubUsers(String liveid, int uid) {
        RealUserParam param = new RealUserParam();
        param.liveid = liveid;
        param.uid = uid;
        return RxHttp.request(param, new ModelHttpResponse(RealClubUsers.class), null, (byte) 0);
    }

    /**
     * The uid field defaults to 0 and is always overwritten with targetUid before the request is
     * built.
     */
    public static Observable<ModelHttpResponse<AdultVerify>> getAdultVerify(int targetUid) {
        AdultVerifyParam param = new AdultVerifyParam();
        param.uid = targetUid;
        return RxHttp.request(param, new ModelHttpResponse(AdultVerify.class), null, (byte) 0);
    }

    /**
     * Sent as a POST carrying the room owner, live id and live type; the result holds a single
     * int.
     */
    public static Observable<ModelHttpResponse<RoomDivideRateResult>> getRoomDivideRate(int live_owner, String liveid, String live_type) {
        RoomDivideRateParam param = new RoomDivideRateParam();
        param.live_owner = live_owner;
        param.liveid = liveid;
        param.live_type = live_type;
        return RxHttp.requestPost(param, new ModelHttpResponse<RoomDivideRateResult>(RoomDivideRateResult.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/live/link_list", builder = InkeDefaultURLBuilder.class)
    private static class GetLinkListReq extends ParamEntity {
        /**
         * Carries the live id passed to getLinkApplyList.
         */
        String id;
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/social/link/users", builder = InkeDefaultURLBuilder.class)
    private static class ReqClubLinkParam extends ParamEntity {
        String liveid;
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/resdient/get/perlist", builder = InkeDefaultURLBuilder.class)
    private static class ReqClubPermissionParam extends ParamEntity {
        int uid;
        String liveId;
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/social/invite/users", builder = InkeURLBuilder.class)
    private static class RealUserParam extends ParamEntity{
        public String liveid;
        public int uid;
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/kid_lock/verify", builder = InkeUrlNoAstBuilder.class)
    private static class AdultVerifyParam extends ParamEntity {
        int uid = 0;
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/link/social/owner_divide_rate", builder = InkeDefaultURLBuilder.class)
    public static final class RoomDivideRateParam extends ParamEntity {
        int live_owner;
        String liveid;
        String live_type;
    }

    /**
     * The data key of the response maps onto an int field.
     */
    public class RoomDivideRateResult extends BaseModel {
        @SerializedName("data")
        public int data;
    }
}
