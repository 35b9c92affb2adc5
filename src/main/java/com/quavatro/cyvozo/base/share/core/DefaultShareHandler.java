/*
 * Fallback ShareHandler that throws a RuntimeException when ContextUtils.isFlagged() is true, and
 * otherwise reports onFailure with the url to a non-null callback.
 */
package com.quavatro.cyvozo.base.share.core;

import com.quavatro.cyvozo.base.utils.ContextUtils;

class DefaultShareHandler implements ShareHandler {
    @Override
    public void share(String url,
                      String bitmapPath,
                      ShareCallback callback) {
        if (ContextUtils.isFlagged()) {
            throw new RuntimeException("impossible");
        } else {
            if (callback != null) {
                callback.onFailure(url);
            }
        }
    }
}
