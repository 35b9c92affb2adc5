package com.galleza.android.network;

/**
 * A server result that carries its payload under "data".
 */
public class ApiDataResult<T> extends ApiBaseResult {
    private T data;

    public T getData() {
        return data;
    }
}
