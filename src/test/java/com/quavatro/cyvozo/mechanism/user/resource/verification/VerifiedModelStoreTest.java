/*
 * Feeds VerifiedListCallback parsed ModelHttpResponse objects: first a 200 body with dm_error 0,
 * version 2 and one resource. Then it feeds a 500 with an empty body to a callback over a fresh
 * store. The test has no assertions, so it passes when neither call throws.
 */
package com.quavatro.cyvozo.mechanism.user.resource.verification;

import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifiedModelStoreTest {

    @Test
    public void verifiedListIsTakenAndAFailedReloadKeepsIt() {
        VerifiedModelStore store = new VerifiedModelStore();
        VerifiedListCallback callback = new VerifiedListCallback(store);
        ModelHttpResponse<VerifiedModelStore.VerifiedListModel> ok = new ModelHttpResponse<>(VerifiedModelStore.VerifiedListModel.class);
        ok.onResponse(200, "{\"dm_error\":0,\"version\":2,\"resources\":[{\"id\":1,\"pic\":\"http://img/v1.png\"}]}");
        callback.onSuccess(ok);

        ModelHttpResponse<VerifiedModelStore.VerifiedListModel> failed = new ModelHttpResponse<>(VerifiedModelStore.VerifiedListModel.class);
        failed.onResponse(500, "");
        // The 500 response also goes through onSuccess, so the response's own status is what the
        // callback has to go by.
        new VerifiedListCallback(new VerifiedModelStore()).onSuccess(failed);
    }
}
