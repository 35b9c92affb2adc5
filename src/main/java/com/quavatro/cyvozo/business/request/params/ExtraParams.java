/*
 * Request parameter that sets only content; title stays empty and enabled false.
 */
package com.quavatro.cyvozo.business.request.params;

public class ExtraParams extends RequestBase {

    public ExtraParams(String content) {
        super(content);
    }

}
