/*
 * Builds the room PK network requests as RxJava Observables. Each public method fills a private
 * ParamEntity subclass and passes it to RxHttp.requestWrapped with a ModelHttpResponse typed by
 * the expected result class. The subclass's RequestInfo annotation carries the path, the
 * InkeURLBuilder and the retry flag. The wrapped response is then mapped down to its result. The
 * enter and allow requests read the live id from the ClubManager singleton, while the default-list
 * request takes it as an argument. No state is kept between calls.
 */
package com.quavatro.cyvozo.business.room.pk.model;

import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.pk.model.entity.PkResultModel;
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkAllowSwitchModel;
import com.quavatro.cyvozo.business.room.pk.model.entity.RoomPkEnterSwitchModel;
import com.quavatro.cyvozo.business.room.pk.model.entity.SearchPkRoomResultModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.functions.Func1;
import rx.Observable;

/**
 * Static request builders; each public method unwraps ModelHttpResponse and emits null when the
 * response or its result is missing, so subscribers must handle null.
 */
public class AudioRoomPkNetManager {

    /**
     * observeOn puts the null-check mapping on the RxJava io scheduler, so subscribers that touch
     * views must switch back to the main thread themselves.
     */
    public static Observable<RoomPkEnterSwitchModel> getPkEnterSwitch() {
        return AudioRoomPkNetManager.buildEnterSwitchRequest()
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<ModelHttpResponse<RoomPkEnterSwitchModel>, RoomPkEnterSwitchModel>() {
                    @Override
                    public RoomPkEnterSwitchModel call(ModelHttpResponse<RoomPkEnterSwitchModel> response) {
                        // A null response and a null result both become a null item instead of an
                        // error, so a subscriber sees it in onNext rather than onError.
                        if (response == null || response.getResult() == null) {
                            return null;
                        }
                        return response.getResult();
                    }
                });
    }

    private static Observable<ModelHttpResponse<RoomPkEnterSwitchModel>> buildEnterSwitchRequest() {
        RoomPkEnterParam param = new RoomPkEnterParam();
        // The live id is read when the request is built, not when it is subscribed, and a null id
        // is placed into the parameter unchanged.
        param.liveid = ClubManager.getInstance().getLiveId();
        // The class handed to the raw ModelHttpResponse must match the generic type the map step
        // expects, here RoomPkEnterSwitchModel, or the result type will not line up with the map
        // step.
        return RxHttp.requestWrapped(param, new ModelHttpResponse(RoomPkEnterSwitchModel.class), null, (byte) 0);
    }

    /**
     * reTry is false for both switch requests and true for the list, search and info requests
     * below.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/pk/room_pk_switch", builder = InkeURLBuilder.class, reTry = false)
    private static class RoomPkEnterParam extends ParamEntity {
        public String liveid;
    }

    public static Observable<RoomPkAllowSwitchModel> getPkAllowSwitch(boolean state) {
        return AudioRoomPkNetManager.buildAllowSwitchRequest(state)
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<ModelHttpResponse<RoomPkAllowSwitchModel>, RoomPkAllowSwitchModel>() {
                    @Override
                    public RoomPkAllowSwitchModel call(ModelHttpResponse<RoomPkAllowSwitchModel> response) {
                        if (response == null || response.getResult() == null) {
                            return null;
                        }
                        return response.getResult();
                    }
                });
    }

    /**
     * Uses the same ClubManager live id as the enter-switch request, so both switch calls act on
     * whichever room ClubManager currently reports.
     */
    private static Observable<ModelHttpResponse<RoomPkAllowSwitchModel>> buildAllowSwitchRequest(boolean state) {
        RoomPkAllowParam param = new RoomPkAllowParam();
        param.liveid = ClubManager.getInstance().getLiveId();
        // The boolean goes over the wire as an int: true becomes 1 and false becomes 0.
        param.state = state ? 1 : 0;
        return RxHttp.requestWrapped(param, new ModelHttpResponse(RoomPkAllowSwitchModel.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/pk/modify_pk_state", builder = InkeURLBuilder.class, reTry = false)
    private static class RoomPkAllowParam extends ParamEntity {
        public String liveid;
        public int state;
    }

    /**
     * Unlike searchPkRooms, this mapping also treats a result whose data list is null as missing
     * and emits null for it.
     */
    public static Observable<SearchPkRoomResultModel> getDefaultPkRooms(String liveid, int uid) {
        return AudioRoomPkNetManager.buildDefaultPkRoomRequest(liveid, uid)
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<ModelHttpResponse<SearchPkRoomResultModel>, SearchPkRoomResultModel>() {
                    @Override
                    public SearchPkRoomResultModel call(ModelHttpResponse<SearchPkRoomResultModel> response) {
                        if (response == null
                                || response.getResult() == null
                                || response.getResult().data == null) {
                            return null;
                        }
                        return response.getResult();
                    }
                });
    }

    /**
     * Only a null response or a null result maps to null here. A result with a null data list
     * passes through, and SearchPkRoomRepositoryImpl turns it into an empty list.
     */
    public static Observable<SearchPkRoomResultModel> searchPkRooms(String keyWord) {
        return AudioRoomPkNetManager.buildSearchPkRoomRequest(keyWord)
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<ModelHttpResponse<SearchPkRoomResultModel>, SearchPkRoomResultModel>() {
                    @Override
                    public SearchPkRoomResultModel call(ModelHttpResponse<SearchPkRoomResultModel> response) {
                        if (response == null
                                || response.getResult() == null) {
                            return null;
                        }
                        return response.getResult();
                    }
                });
    }

    /**
     * The live id and uid come from the caller rather than ClubManager, so the presenter's own
     * empty and zero check is the only guard on them.
     */
    private static Observable<ModelHttpResponse<SearchPkRoomResultModel>> buildDefaultPkRoomRequest(String liveid, int uid) {
        reqDefaultPkRoomParam param = new reqDefaultPkRoomParam();
        param.liveid = liveid;
        param.uid = uid;
        return RxHttp.requestWrapped(param, new ModelHttpResponse(SearchPkRoomResultModel.class), null, (byte) 0);
    }

    private static Observable<ModelHttpResponse<SearchPkRoomResultModel>> buildSearchPkRoomRequest(String keyword) {
        reqSearchPkRoomParam param = new reqSearchPkRoomParam();
        // A null keyword overwrites the field's empty-string default.
        param.keyword = keyword;
        return RxHttp.requestWrapped(param, new ModelHttpResponse(SearchPkRoomResultModel.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/pk/show_room_list", builder = InkeURLBuilder.class, reTry = true)
    private static class reqDefaultPkRoomParam extends ParamEntity {
        String liveid;
        int uid;
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/pk/room_search", builder = InkeURLBuilder.class, reTry = true)
    private static class reqSearchPkRoomParam extends ParamEntity {
        /**
         * buildSearchPkRoomRequest always assigns this field, so the empty default only matters
         * for instances built some other way.
         */
        String keyword = "";
    }

    /**
     * Unlike the other public requests here, this chain has no .observeOn(rx.schedulers.Schedulers.io()) step before the
     * mapping.
     */
    public static Observable<PkResultModel> getPkResult(String pkId) {
        return AudioRoomPkNetManager.buildPkResultRequest(pkId)
                .map(new Func1<ModelHttpResponse<PkResultModel>, PkResultModel>() {
                    @Override
                    public PkResultModel call(ModelHttpResponse<PkResultModel> response) {
                        if (response == null || response.getResult() == null) {
                            return null;
                        }
                        return response.getResult();
                    }
                });
    }

    private static Observable<ModelHttpResponse<PkResultModel>> buildPkResultRequest(String pkId) {
        reqPkResultParam param = new reqPkResultParam();
        // A null pkId replaces the empty-string default of pkid.
        param.pkid = pkId;
        return RxHttp.requestWrapped(param, new ModelHttpResponse(PkResultModel.class), null, (byte) 0);
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/pk/info", builder = InkeURLBuilder.class, reTry = true)
    private static class reqPkResultParam extends ParamEntity {
        String pkid = "";
    }
}
