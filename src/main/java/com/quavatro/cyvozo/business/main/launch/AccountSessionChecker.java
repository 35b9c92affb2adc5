/*
 * Checks the account session with the server only when the stored login expiry is missing or past,
 * and reports the result through SessionCallback. A session that has not expired yet causes no
 * request and no callback at all.
 */
package com.quavatro.cyvozo.business.main.launch;

import com.quavatro.cyvozo.business.login.model.AccountCtrl;
import com.quavatro.cyvozo.business.user.entity.UserCheckSessionResultModel;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

public class AccountSessionChecker implements SessionChecker {
    @Override
    public void check(SessionCallback callback) {
        // The stored expiry is in milliseconds since the epoch and is compared with
        // currentTimeMillis; it is -1 when absent. With 1000 stored and now at 2000, a request is
        // made; with 0 or -1 one is made too; with a future value nothing happens.
        long expireTime = PreferenceCache.getInstance().getLong2("login_expire_time", -1L);
        long now = System.currentTimeMillis();
        // The two conditions exclude each other, so each check makes at most one request.
        if (expireTime <= 0) {
            requestSession(callback);
        }
        if (expireTime > 0 && now > expireTime) {
            requestSession(callback);
        }
    }

    private void requestSession(SessionCallback callback) {
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
                handleResponse((ModelHttpResponse) httpResponse);
            }

            public void handleResponse(ModelHttpResponse<UserCheckSessionResultModel> response) {
                // The data is passed on unchanged, so onResult can receive null.
                UserCheckSessionResultModel model = response.getData();
                if (callback != null) {
                    callback.onResult(model);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (callback != null) {
                    // Failures pass a new Throwable that carries no message; errCode and errMsg
                    // hold the details.
                    callback.onError(errCode, errMsg, new Throwable());
                }
            }
        };
        // The returned observable is subscribed with no observer, so the result reaches the caller
        // only through httpCallback.
        AccountCtrl.checkSession(httpCallback, UserManager.getInstance().getSession()).subscribe();
    }

    public interface SessionCallback {
        void onResult(UserCheckSessionResultModel result);

        void onError(int errCode, String errMsg, Throwable throwable);
    }
}
