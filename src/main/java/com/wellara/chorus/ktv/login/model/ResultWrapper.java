package com.wellara.chorus.ktv.login.model;

/**
 * The answer of a third-party platform sign-in.
 */
public class ResultWrapper<T> extends LoginResponse<T> {
    public ResultWrapper(Class<T> clazz) {
        super(clazz);
    }
}
