/*
 * Sends the check-version request for a given scene and returns RxHttp's Observable, whose
 * response is parsed into an UpdateModel. Nothing is sent here; the work happens when the returned
 * Observable is subscribed.
 */
package com.quavatro.cyvozo.appupdate.model;

import android.content.Context;

import com.quavatro.cyvozo.appupdate.entity.UpdateModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class UpdateModelImpl implements UpdateModelApi{
    @Override
    public Observable<ModelHttpResponse<UpdateModel>> checkUpdate(Context context, String updateSource) {
        RequestCheckUpdateParam param = new RequestCheckUpdateParam();
        param.scene = updateSource;
        return RxHttp.request(param, new ModelHttpResponse<UpdateModel>(UpdateModel.class), null, (byte) 0);
    }

    /**
     * The annotation supplies the request path and the URL builder class that RxHttp is given for
     * this parameter type.
     */
    @UrlBuilder.RequestInfo(url = "App_HOST/api/public/check_version", builder = InkeDefaultURLBuilder.class)
    static class RequestCheckUpdateParam extends ParamEntity {
        public String scene;
    }
}
