package com.quavatro.cyvozo.network.http.response;

/**
 * Response whose body is parsed into the model class E (see {@link HttpResponse}).
 */
public class HttpResponse2<E> extends HttpResponse<E> {
    public HttpResponse2(Class<E> clazz) {
        super(clazz);
    }
}
