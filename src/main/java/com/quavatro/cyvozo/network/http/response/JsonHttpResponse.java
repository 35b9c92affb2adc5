package com.quavatro.cyvozo.network.http.response;

/**
 * Response whose JSON body is parsed into the model class E (see {@link HttpResponse}).
 */
public class JsonHttpResponse<E> extends ModelHttpResponse<E> {
    public JsonHttpResponse(Class<E> clazz) {
        super(clazz);
    }
}
