/*
 * Sends a keep-alive request to the daily keepalive endpoint. The live id is read from the club
 * manager singleton, and the parameter object is then passed to the shared HTTP helper.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class IKLogNetManager {

    /**
     * The annotation ties this parameter class to its URL key and builder class, so HttpRequests
     * can resolve the endpoint from the object alone.
     */
    @UrlBuilder.RequestInfo(urlKey = "App_HOST/api/daily/keepalive", builder = InkeDefaultURLBuilder.class)
    public static class ReqLogNetWorkParam extends ParamEntity {
        String l_lati;
        String l_long;
        String liveid;
    }

    // Sends the keep-alive request, tagged with the current live id.
    public static Observable<ModelHttpResponse<String>> sendLogNetWork(ReqLogNetWorkParam reqLogNetWorkParam, HttpCallback<ModelHttpResponse<String>> callback) {
        // A null argument yields a fresh object. A caller's object is modified in place, and any
        // liveid it already held is overwritten.
        ReqLogNetWorkParam requestParam = reqLogNetWorkParam == null ? new ReqLogNetWorkParam() : reqLogNetWorkParam;
        requestParam.liveid = ClubManagerInstance.getInstance().getLiveId();
        return HttpRequests.request(requestParam, new ModelHttpResponse<>(String.class), callback, (byte) 0);
    }
}
