/*
 * Fetches a page of rooms for a live room from the room_flow_distribute_v2 endpoint and unwraps
 * the reply. Both public methods build the request through requestSlip, switch the mapping onto
 * the io scheduler and turn the HTTP wrapper into a RoomSlipModel. loadSlip always sends is_right
 * as false, while loadSlipWithFlag passes the caller's flag.
 */
package com.quavatro.cyvozo.business.room.manager;

import com.quavatro.cyvozo.business.room.model.RoomSlipModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder.RequestInfo;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LiveSlipNetManager {
    public static Observable<RoomSlipModel> loadSlip(String live_id) {
        return LiveSlipNetManager.requestSlip(live_id, false).observeOn(Schedulers.io()).map(new Func1<Object, RoomSlipModel>() {
            @Override
            public RoomSlipModel call(Object obj) {
                return toSlipModel((ModelHttpResponse) obj);
            }

            // Yields null unless the response, its result entity and that entity's data are all
            // present, so subscribers must handle a null RoomSlipModel.
            public RoomSlipModel toSlipModel(ModelHttpResponse<RoomSlipModel> response) {
                if (response != null && response.getResultEntity() != null && response.getResultEntity().data != null) {
                    return response.getResultEntity();
                }
                return null;
            }
        });
    }

    public static Observable<RoomSlipModel> loadSlipWithFlag(String live_id, boolean is_right) {
        return LiveSlipNetManager.requestSlip(live_id, is_right).observeOn(Schedulers.io()).map(new Func1<Object, RoomSlipModel>() {
            @Override
            public RoomSlipModel call(Object obj) {
                return toSlipModel((ModelHttpResponse) obj);
            }

            public RoomSlipModel toSlipModel(ModelHttpResponse<RoomSlipModel> response) {
                if (response != null && response.getResultEntity() != null && response.getResultEntity().data != null) {
                    return response.getResultEntity();
                }
                return null;
            }
        });
    }

    /**
     * Copies both arguments into a fresh parameter object and issues the request with
     * RxHttp.request, using a ModelHttpResponse typed to RoomSlipModel for parsing.
     */
    private static Observable<ModelHttpResponse<RoomSlipModel>> requestSlip(String live_id, boolean is_right) {
        HallRecParam param = new HallRecParam();
        param.live_id = live_id;
        param.is_right = is_right;
        return RxHttp.request(param, new ModelHttpResponse(RoomSlipModel.class), null, (byte) 0);
    }

    /**
     * The annotation attaches the endpoint path, a retry flag and the URL builder class to this
     * parameter type, and its public fields carry live_id and is_right.
     */
    @RequestInfo(path = "App_HOST/api/link/room_flow_distribute_v2", reTry = true, builder = InkeURLBuilder.class)
    private static class HallRecParam extends ParamEntity {
        public boolean is_right;
        public String live_id;
    }
}
