package com.quavatro.cyvozo.appupdate.model;

import android.content.Context;

import com.quavatro.cyvozo.appupdate.entity.UpdateModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.network.builder.NetworkBuilders;
import com.quavatro.cyvozo.network.http.response.HttpResult;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.c_2;

public class UpdateModelImpl implements UpdateModelApi{
    @Override
    public c_2<HttpResult<UpdateModel>> checkUpdate(Context context, String updateSource) {
        // The caller's updateSource is sent as the scene field of the check_version request.
        RequestCheckUpdateParam param = new RequestCheckUpdateParam();
        param.scene = updateSource;
        // The response body is parsed as UpdateModel, whose upgrade field comes from the "data"
        // key.
        return HttpClient.request(param, new HttpResult<UpdateModel>(UpdateModel.class), null, (byte) 0);
    }

    @NetworkBuilders.ApiEndpoint(url = "App_HOST/api/public/check_version", urlBuilder = InkeDefaultURLBuilder.class)
    static class RequestCheckUpdateParam extends ParamEntity {
        public String scene;
    }
}
