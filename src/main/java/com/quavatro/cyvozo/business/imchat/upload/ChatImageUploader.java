/*
 * Builds an Rx stream that posts the file at ExtraParams.content to the URL found under the image
 * upload config key, handing the transfer to UploadManager.
 */
package com.quavatro.cyvozo.business.imchat.upload;

import com.quavatro.cyvozo.business.request.params.ExtraParams;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.UploadListener;
import com.quavatro.cyvozo.network.upload.UploadManager;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.io.File;

import rx.functions.Func1;
import rx.Observable;

public class ChatImageUploader {
    private static final String TAG = ChatImageUploader.class.getSimpleName();
    
    /**
     * Unlike ChatUploader.uploadImage, this uploads extraParams.content as it is, with no
     * compression. Progress goes to the listener through UploadManager.
     */
    static Observable<UploadResponse> 
        imageUploadObservable(ExtraParams request,UploadListener listener){
        // flatMap defers the config lookup and the call to UploadManager.upload until
        // subscription. No scheduler is set here, so that code runs on the subscribing thread.
        return Observable.just(request).flatMap(new Func1<ExtraParams, Observable<UploadResponse>>() {
            @Override
            public Observable<UploadResponse> call(ExtraParams extraParams) {
                String path = extraParams.content;
                // Looked up on each subscription, so a changed config value applies to the next
                // upload.
                String uploadUrl = ServiceInfoManager.getInstance().getConfigValue("Upload_HOST/upload/image?");
                ReqUploadParam param = new ReqUploadParam(uploadUrl, new File(path));
                param.method = "POST";
               return  UploadManager.upload(listener, param);
            }
        });
    }
}
