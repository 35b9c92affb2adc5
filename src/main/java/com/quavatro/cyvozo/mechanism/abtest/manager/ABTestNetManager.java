/*
 * Sends the config request and reduces its response to the list of log ids. The mapping runs on
 * the io scheduler and emits the list only when the response and its model exist, the model
 * reports success, and the list is non-empty. In every other case it emits null instead of an
 * error.
 */
package com.quavatro.cyvozo.mechanism.abtest.manager;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.mechanism.abtest.model.ABTestModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * <p>ABTest网络请求管理器<p>
 */

public class ABTestNetManager {

    public static Observable<List<String>> requestLogIds() {
        return requestConfig().observeOn(rx.schedulers.Schedulers.io()).map(new Func1<ModelHttpResponse<ABTestModel>, List<String>>() {
            @Override
            public List<String> call(ModelHttpResponse<ABTestModel> resp) {
                // A null emission goes to the caller's success path, not its error path, so the
                // caller must test for null or empty itself.
                if (resp != null && resp.getModel() != null && resp.getModel().isSuccess() && !CollectionUtils.isEmpty(resp.getModel().logid_list)) {
                    return resp.getModel().logid_list;
                }
                return null;
            }
        });
    }

    private static Observable<ModelHttpResponse<ABTestModel>> requestConfig() {
        return RxHttp.request(new ABTestParam(), new ModelHttpResponse<>(ABTestModel.class), null, (byte) 0);
    }

    /**
     * The annotation supplies the request path, enables retry and selects InkeURLBuilder. The
     * class declares no fields of its own.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/config/get_config", reTry = true, builder = InkeURLBuilder.class)
    private static class ABTestParam extends ParamEntity {

    }
}
