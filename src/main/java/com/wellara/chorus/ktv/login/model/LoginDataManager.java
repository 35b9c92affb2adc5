/*
 * Builds the third-party sign-in Observable through ApiRequest, which parses the answer into a
 * LoginResponse of LoginResultModel. The singleton instance holds no state, and the request method
 * itself is static.
 */
package com.wellara.chorus.ktv.login.model;

import com.wellara.chorus.http.ApiRequest;
import com.wellara.chorus.login.LoginResultModel;

import rx.Observable;

/**
 * Sign-in requests.
 */
public final class LoginDataManager {
    private static final LoginDataManager instance = new LoginDataManager();

    private LoginDataManager() {
    }

    public static LoginDataManager getInstance() {
        return instance;
    }

    /**
     * Signs in with a platform's code; the answer comes when subscribed.
     */
    public static Observable<LoginResponse<LoginResultModel>> loginWithThirdParty(ThirdPartyLoginRequest request) {
        return ApiRequest.request(request, new LoginResponse<>(LoginResultModel.class), null);
    }
}
