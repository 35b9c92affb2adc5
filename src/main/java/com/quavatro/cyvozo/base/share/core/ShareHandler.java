/*
 * Contract for a component that takes a url and a bitmap path and reports success, failure or
 * cancel through ShareCallback.
 */
package com.quavatro.cyvozo.base.share.core;

public interface ShareHandler {
    void share(String url, String bitmapPath,
               ShareCallback shareCallback);

    interface ShareCallback {
        void onSuccess(String url);

        void onFailure(String url);

        void onCancel();
    }

}
