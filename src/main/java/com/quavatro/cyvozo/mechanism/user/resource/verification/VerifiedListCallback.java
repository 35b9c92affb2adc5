/*
 * Receives the HTTP reply for the verified-resource list and hands the parsed list, or null when
 * there is none, to a VerifiedModelStore, which then refreshes its disk cache and id lookup.
 */
package com.quavatro.cyvozo.mechanism.user.resource.verification;

import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

class VerifiedListCallback implements HttpCallback {
    /**
     * Store that receives every list this callback delivers; it is supplied at construction.
     */
    VerifiedModelStore store;

    VerifiedListCallback(VerifiedModelStore store) {
        this.store = store;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        // The cast is unchecked, so a response that is not a ModelHttpResponse throws
        // ClassCastException here.
        handleListResponse((ModelHttpResponse) response);
    }

    public void handleListResponse(ModelHttpResponse<VerifiedModelStore.VerifiedListModel> resp) {
        // Failed, unsuccessful or empty responses are passed on as null, so updateFromResponse
        // can fall back to the cached list.
        VerifiedModelStore.VerifiedListModel model = null;
        if (resp != null && resp.isSuccess()) {
            model = resp.getData();
        }
        this.store.updateFromResponse(model);
    }

    @Override
    public void onFail(int httpCode, String statusDes) {
    }
}
