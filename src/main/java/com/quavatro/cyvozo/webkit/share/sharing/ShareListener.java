/*
 * Receives the outcome of a share: onComplete with the response object, onError with an integer
 * code, or onCancel; EMPTY_LISTENER ignores all three.
 */
package com.quavatro.cyvozo.webkit.share.sharing;

public interface ShareListener {

    public static final ShareListener EMPTY_LISTENER = new ShareListener() {


        @Override
        public void onCancel() {
        }

        @Override
        public void onError(int errorCode) {

        }

        @Override
        public void onComplete(Object result) {

        }
    };

    public void onComplete(Object result);




    public void onError(int errorCode);


    public void onCancel();

}
