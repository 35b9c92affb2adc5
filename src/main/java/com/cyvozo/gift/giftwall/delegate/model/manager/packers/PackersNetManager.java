/*
 * Sends the backpack list request. requestPackers puts the source value into a
 * ReqPackersListModelParam and sends it through HttpClient, returning the raw response observable
 * typed for PackersListModel. Each parameter class takes its request path and URL builder from its
 * RequestInfo annotation.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager.packers;

import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpClient;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

/**
 * 背包的网络请求
 */

public class PackersNetManager {

    public static Observable<ModelHttpResponse<PackersListModel>> requestPackers(int from) {
        ReqPackersListModelParam param = new ReqPackersListModelParam();
        param.from = from;
        // Raw ModelHttpResponse tied to PackersListModel.class as the model type for the response
        // body.
        ModelHttpResponse httpResponse = new ModelHttpResponse<>(PackersListModel.class);
        return HttpClient.newRequest(ContextUtils.getContext()).send(param, httpResponse, null, (byte) 3);
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/bubble/bag", builder = InkeDefaultURLBuilder.class)
    private static class ReqPackersListModelParam extends ParamEntity {
        int from;

    }

    @UrlBuilder.RequestInfo(path = "BAG_ITEM_EQUIP", builder = InkeDefaultURLBuilder.class)
    private static class ReqEquipParam extends ParamEntity {
        int action;
        int uid;
        int from;
        int src_type;
        int item_id;
    }

}
