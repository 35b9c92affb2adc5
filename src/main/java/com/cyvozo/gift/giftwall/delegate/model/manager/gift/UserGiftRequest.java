/*
 * Fills a ReqUserGiftParam and sends it through HttpClient with the application context, returning
 * an observable of the raw response typed for GiftListModel.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager.gift;

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqUserGiftParam;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.network.http.HttpClient;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Observable;

/**
 * 请求 礼物
 */

public class UserGiftRequest {
    public static Observable<ModelHttpResponse<GiftListModel>> requestUserGifts(int bz_type, int live_uid, String live_id) {
        ReqUserGiftParam reqUserGiftParam = new ReqUserGiftParam();
        // type is always 2 here. Only bz_type, live_uid and live_id change per call, and req_stat
        // keeps its default of 0.
        reqUserGiftParam.type = 2;
        reqUserGiftParam.bz_type = bz_type;
        reqUserGiftParam.live_uid = live_uid;
        reqUserGiftParam.live_id = live_id;
        // The response object carries GiftListModel.class as its target model type.
        ModelHttpResponse httpResponse = new ModelHttpResponse<>(GiftListModel.class);
        return HttpClient.newRequest(ContextUtils.getContext()).send(reqUserGiftParam, httpResponse, null, (byte) 3);
    }
}
