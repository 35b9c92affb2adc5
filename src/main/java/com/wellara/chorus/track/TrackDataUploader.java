/*
 * Uploads batches of track data off the calling thread with bolts Tasks, handing the success and
 * error callbacks to a continuation that runs after the upload. It also declares the byte-body
 * parameter type bound to the CLIENT_LOG_UPLOAD URL key and TrackUrlBuilder.
 */
package com.wellara.chorus.track;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import bolts.Task;

import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.ParamByteEntity;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.Uploader;

import java.util.List;
import java.util.concurrent.Executor;

@SuppressWarnings("unused")
public final class TrackDataUploader implements Uploader {

    /**
     * Precondition from the annotations: the list is non-null and holds at least one element.
     */
    @Override
    public final void upload(@NonNull @Size(min = 1) List<TrackData> trackDatas,
                        @NonNull Runnable success, @NonNull Runnable error) {
        // The callable runs on the bolts background pool; the continuation gets the finished task
        // along with this uploader and both callbacks.
        Task task = Task.callInBackground(new TrackDataUploadCallable(trackDatas));
        UploadResultContinuation continuation = new UploadResultContinuation(this, success, error);
        Executor executor = Task.BACKGROUND_EXECUTOR;
        // The continuation also runs on the background executor, not on the thread that called
        // upload.
        task.continueWith(continuation, executor);
    }

    @UrlBuilder.RequestInfo(urlKey = "CLIENT_LOG_UPLOAD", builder = TrackUrlBuilder.class)
    static class TrackDataUploadParams extends ParamByteEntity {
    }
}
