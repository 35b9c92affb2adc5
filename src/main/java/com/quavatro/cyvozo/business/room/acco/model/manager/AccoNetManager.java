/*
 * Builds the request parameter objects for the acco list and upload endpoints and issues them
 * through RxHttp. The RequestInfo annotation on each parameter class supplies the host-prefixed
 * path, the retry flag and the URL builder. The static methods are package-visible, so callers
 * reach them through AccoManager.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class AccoNetManager {

    /**
     * Parameters for the list fetch; pg_key is the paging key from a previous response, or null
     * for the first page.
     */
    @UrlBuilder.RequestInfo(path = "Serviceik_HOST/api/live/get_music", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class GetAccoRequestParam extends ParamEntity {
        int type;
        String pg_key;
        int limit;

        public GetAccoRequestParam(int type, String pg_key, int limit) {
            this.type = type;
            this.pg_key = pg_key;
            this.limit = limit;
        }
    }

    /**
     * Parameters for the upload; optype selects the operation, and AccoManager passes 1 for a
     * single-track report.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/live/upload_music", reTry = true, builder = InkeDefaultURLBuilder.class)
    private static class UploadAccoRequestParam extends ParamEntity {
        int optype;
        int[] track_ids;

        public UploadAccoRequestParam(int optype, int[] array) {
            this.optype = optype;
            // The array reference is stored as given, so later changes by the caller show up in
            // the request.
            this.track_ids = array;
        }
    }

    /**
     * The list fetch goes through RxHttp.request and the upload through requestPost. Both parse
     * the body into a ModelHttpResponse of the given model class.
     */
    static Observable<ModelHttpResponse<AccoListModel>> getAccoList(int type, String pgKey, int limit) {
        return RxHttp.request(new GetAccoRequestParam(type, pgKey, limit), new ModelHttpResponse(AccoListModel.class),
                null, (byte) 0);
    }

    static Observable<ModelHttpResponse<BaseModel>> uploadAccos(int optype, int[] arr) {
        return RxHttp.requestPost(new UploadAccoRequestParam(optype, arr), new ModelHttpResponse<>(BaseModel.class),
                null, (byte) 0);
    }
}
