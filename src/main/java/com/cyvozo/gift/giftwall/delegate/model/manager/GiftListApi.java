/*
 * Static entry points that build request parameter objects and send them through the shared
 * HttpClient, returning Rx Observables of typed responses. The user's gift list is always
 * requested with list type 6. Gift resources and label resources are fetched by version, the first
 * with GET and the second with POST. Each ModelHttpResponse is created with its model class so the
 * client can parse the body into that type.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqGiftLabelResourceParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqGiftResourceParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqUserGiftParam;
import com.cyvozo.gift.resource.GiftLabelResourceListModel;
import com.cyvozo.gift.resource.GiftResourceListModel;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.network.http.HttpClient;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

public class GiftListApi {
    /**
     * 获取user的礼物数据
     * @param bzType 业务方类型
     * @param live_uid 业务方ID
     * @param live_id 业务ID
     */
    public static Observable<ModelHttpResponse<GiftListModel>> getUserGifts(int bzType, int live_uid, String live_id) {
        // Fixes the list type at 6 and passes the other arguments on unchanged.
        return requestUserGifts(6, bzType, live_uid, live_id);
    }

    /**
     * 用户个人礼物列表请求入口
     *
     * @param type 礼物列表类型
     * @param bz_type 业务方类型
     * @param live_uid 业务方ID
     * @param live_id 直播间id
     */

    private static Observable<ModelHttpResponse<GiftListModel>> requestUserGifts(int type, int bz_type, int live_uid, String live_id) {
        ReqUserGiftParam params = new ReqUserGiftParam();
        params.type = type;
        params.bz_type = bz_type;
        params.live_uid = live_uid;
        params.live_id = live_id;
        // The model class given here tells the response which type to produce, and callers read it
        // back through getResult.
        ModelHttpResponse<GiftListModel> ret = new ModelHttpResponse<>(GiftListModel.class);
        // The request is built fresh and the Observable is returned without subscribing, so
        // nothing is sent until a caller subscribes.
        return HttpClient.getInstance(ContextUtils.getContext()).get(params, ret, null, (byte) 0);
    }

    /**
     * 请求所有礼物资源
     *
     * @param version 版本号
     */
    public static Observable<ModelHttpResponse<GiftResourceListModel>> getGiftResources(int version) {
        ReqGiftResourceParam params = new ReqGiftResourceParam();
        // The request parameter carries the version as text, so an int such as 12 is sent as "12".
        params.version = Integer.toString(version);
        ModelHttpResponse<GiftResourceListModel> ret = new ModelHttpResponse<>(GiftResourceListModel.class);
        return HttpClient.getInstance(ContextUtils.getContext()).get(params, ret, null, (byte) 0);
    }


    /**
     * 请求所有标签礼物资源
     *
     * @param version 版本号
     */
    public static Observable<ModelHttpResponse<GiftLabelResourceListModel>> getGiftLabelResources(String version) {

        ReqGiftLabelResourceParam paramsLabel = new ReqGiftLabelResourceParam();
        paramsLabel.version = version;
        ModelHttpResponse<GiftLabelResourceListModel> ret = new ModelHttpResponse<>(GiftLabelResourceListModel.class);
        // Unlike the other two requests, this one uses post, and the version string is passed
        // through as given.
        return HttpClient.getInstance(ContextUtils.getContext()).post(paramsLabel, ret, null, (byte) 0);
    }

}
