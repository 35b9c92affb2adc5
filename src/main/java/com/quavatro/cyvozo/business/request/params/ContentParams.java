/*
 * Request parameter that sets only content; title stays empty and enabled false.
 */
package com.quavatro.cyvozo.business.request.params;

public class ContentParams extends RequestBase {

    public ContentParams(String content) {
        super(content);
    }
}
