/*
 * Runs one file upload from a ReqUploadParam. The param's method, URL, headers and file go into a
 * PutRequest or PostRequest. That request goes into an UploadTask, whose call reports write
 * progress to the listener. The answer becomes an UploadResponse. upload() wraps execute() in an
 * Observable on the IO scheduler. execute() calls onFinish or onError and also returns the
 * response or throws, so callers can use the listener, the Observable or both.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.HttpHeaders;
import com.quavatro.cyvozo.network.http.request.BaseRequest;
import com.quavatro.cyvozo.network.http.request.PostRequest;
import com.quavatro.cyvozo.network.http.request.PutRequest;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Uploads a file (ReqUploadParam) on an IO thread when the Observable is subscribed. The listener hears the
 * progress, then onFinish with the answer, or onError; an HTTP error status or a failed connection also ends
 * the Observable with an error.
 */
public final class UploadManager {
    private UploadManager() {
    }

    /**
     * Nothing is sent until subscription, and each subscription runs execute() again, which means
     * a new upload. An exception thrown by execute() reaches the subscriber as onError.
     */
    public static Observable<UploadResponse> upload(final UploadListener listener, final ReqUploadParam param) {
        return Observable.fromCallable(new Callable<UploadResponse>() {
            @Override
            public UploadResponse call() throws Exception {
                return execute(listener, param);
            }
        }).subscribeOn(Schedulers.io());
    }

    static UploadResponse execute(final UploadListener listener, ReqUploadParam param) throws IOException {
        // The comparison ignores case, and any other value, null included, gives POST.
        BaseRequest request = "PUT".equalsIgnoreCase(param.method)
                ? new PutRequest(param.requestUrl) : new PostRequest(param.requestUrl);
        HttpHeaders headers = new HttpHeaders();
        // A null headerMap means no headers, and then fileBody() falls back to
        // application/octet-stream.
        if (param.headerMap != null) {
            for (Map.Entry<String, String> e : param.headerMap.entrySet()) {
                headers.put(e.getKey(), e.getValue());
            }
        }
        request.setHeaders(headers);
        request.setFile(param.file);

        final UploadTask task = new UploadTask();
        task.setTag(param.taskTag);
        task.setRequest(request);
        task.setProgressListener(new UploadTask.ProgressListener() {
            @Override
            public void onProgress(UploadTask t) {
                // The listener may be null, so every callback is guarded.
                if (listener != null) {
                    listener.onProgress(t);
                }
            }
        });
        task.setState(UploadTask.STATE_RUNNING);
        // try-with-resources closes the response. The body is read in full as text first, because
        // the response is closed once this block ends.
        try (Response response = task.getCall().execute()) {
            ResponseBody body = response.body();
            String text = body != null ? body.string() : null;
            UploadResponse uploadResponse = new UploadResponse();
            uploadResponse.setParam(param);
            uploadResponse.setBody(text);
            // The code is 0 on a 2xx status and the HTTP status otherwise, e.g. 404.
            uploadResponse.setCode(response.isSuccessful() ? 0 : response.code());
            uploadResponse.setSuccess(response.isSuccessful());
            // onError is called here, then the thrown IOException is caught below. Because the
            // state is already STATE_ERROR, the catch does not call onError a second time.
            if (!response.isSuccessful()) {
                task.setState(UploadTask.STATE_ERROR);
                uploadResponse.setErrorMessage(response.message());
                IOException error = new IOException("HTTP " + response.code() + " " + response.message());
                if (listener != null) {
                    listener.onError(task, response.message(), error);
                }
                throw error;
            }
            task.setState(UploadTask.STATE_FINISHED);
            if (listener != null) {
                listener.onFinish(uploadResponse);
            }
            return uploadResponse;
        } catch (IOException e) {
            if (task.getState() != UploadTask.STATE_ERROR) {
                task.setState(UploadTask.STATE_ERROR);
                if (listener != null) {
                    listener.onError(task, e.getMessage(), e);
                }
            }
            throw e;
        }
    }
}
