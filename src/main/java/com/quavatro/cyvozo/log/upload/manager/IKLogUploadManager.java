/*
 * Holds the single instance used for log uploading. At construction it creates a main-thread
 * Handler, a CompositeSubscription for Rx subscriptions and an empty list of files.
 */
package com.quavatro.cyvozo.log.upload.manager;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.log.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class IKLogUploadManager {

    private static final IKLogUploadManager INSTANCE = new IKLogUploadManager();
    private final int statusIdle = 0;
    private final int statusUploading = 1;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private ArrayList<File> pendingFiles = new ArrayList<>();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private IKLogUploadManager() {
    }

    /**
     * Parameters for the upload-token request. The annotation attaches its path key, builder class
     * and host, and resource carries a list of ReqUploadUrlParamEntity entries.
     */
    @UrlBuilder.RequestInfo(
            path = "UPLOAD_TOKEN",
            builder = UploadUrlBuilder.class,
            host = "http://upload.example/api/upload/token"
    )
    class ReqUploadTokenParam extends ParamEntity {
        List<ReqUploadUrlParamEntity> resource;
    }

}
