package com.wellara.chorus.ktv.login.model;

import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

/**
 * A sign-in answer parsed into T (the login result).
 */
public class LoginResponse<T> extends JsonHttpResponse<T> {
    public LoginResponse(Class<T> clazz) {
        super(clazz);
    }
}
