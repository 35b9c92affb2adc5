/*
 * Sends an uploaded log's URL to the app's log-report endpoint and hands back the parsed response
 * as an Observable.
 */
package com.quavatro.cyvozo.business.push;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class LogReportModel extends BaseModel {

    /**
     * The annotation supplies the request path and the URL builder class, and the url field is the
     * only request parameter.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/log/report", builder = InkeDefaultURLBuilder.class)
    private static class LogReportParam extends ParamEntity {
        String url;
    }

    public Observable<ModelHttpResponse<LogReportResult>> uploadLogURL(String url) {
        LogReportParam param = new LogReportParam();
        param.url = url;
        return RxHttp.requestPost(param, new ModelHttpResponse<>(LogReportResult.class), null, (byte) 0);
    }
}
