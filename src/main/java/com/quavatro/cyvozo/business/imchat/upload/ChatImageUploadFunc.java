/*
 * Rx function that maps ExtraParams to an upload by delegating to
 * ChatImageUploader.imageUploadObservable, passing whatever listener is stored in its
 * package-visible field.
 */
package com.quavatro.cyvozo.business.imchat.upload;

import com.quavatro.cyvozo.business.request.params.ExtraParams;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.UploadListener;

import rx.functions.Func1;
import rx.Observable;

class ChatImageUploadFunc implements Func1<ExtraParams, Observable<? extends UploadResponse>> {
    /**
     * Read on every call, so it must be set before the function is applied.
     */
    UploadListener listener;

    @Override
    public Observable<? extends UploadResponse> call(ExtraParams extraParams) {
        return ChatImageUploader.imageUploadObservable(extraParams, listener);
    }
}
