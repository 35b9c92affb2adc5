package com.quavatro.cyvozo.network.http.response;

/**
 * Response whose body is parsed into the model class E (see {@link HttpResponse}).
 */
public class ModelHttpResponse<E> extends HttpResponse<E> {
    public ModelHttpResponse(Class<E> clazz) {
        super(clazz);
    }
}
