/*
 * Builds the emoji-list request parameters from the live id and uid and sends them through the
 * shared HttpClient, returning an observable of the typed response wrapper.
 */
package com.quavatro.cyvozo.http;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.network.http.HttpClient;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.req.EmojiListModel;
import com.quavatro.cyvozo.req.ReqEmojiListModelParam;

import rx.Observable;

/**
 * 表情列表请求
 */
public class EmojiListRequest {

    public static Observable<ModelHttpResponse<EmojiListModel>> createEmojiListRequest(String liveid, final int uid) {
        ReqEmojiListModelParam param = new ReqEmojiListModelParam();
        param.liveid = liveid;
        param.uid = uid;
        ModelHttpResponse<EmojiListModel> response = new ModelHttpResponse<EmojiListModel>(EmojiListModel.class);
        // The request is made with the application context from ContextUtils, not with a caller's
        // context.
        return HttpClient.getInstance(ContextUtils.getContext()).request(param, response, null, (byte) 0);
    }
}
