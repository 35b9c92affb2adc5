/*
 * Singleton that uploads chat images and voice files as blocking HTTP POSTs inside RxJava 1
 * chains. Each chain starts from the request object, moves onto the io scheduler and builds a
 * ReqUploadParam with the target URL and file. It then runs an UploadTask synchronously and wraps
 * the reply in an UploadResponse. Images are first compressed into a new file ending in _chat.png,
 * while voice files are sent as they are. A network or parse failure becomes a null item rather
 * than an error, and getUploadedUrl reads the url field from a reply body.
 */
package com.quavatro.cyvozo.business.imchat.upload;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.request.params.ExtraParams;
import com.quavatro.cyvozo.business.request.params.RequestBase;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.cyvozo.network.http.HttpHeaders;
import com.quavatro.cyvozo.network.http.request.BaseRequest;
import com.quavatro.cyvozo.network.http.request.PostRequest;
import com.quavatro.cyvozo.network.http.request.PutRequest;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.UploadTask;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.io.File;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

import rx.functions.Func1;
import rx.Observable;

public final class ChatUploader {
    private static final String TAG = ChatUploader.class.getSimpleName();

    /**
     * Holder idiom: the JVM creates INSTANCE when Holder is first used, which is the first
     * getInstance call, and class initialization makes that creation thread-safe.
     */
    private static class Holder {
        private final static ChatUploader INSTANCE = new ChatUploader();
    }

    private ChatUploader() {
    }

    public static ChatUploader getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 上传图片
     *
     * @return result
     */
    public Observable<UploadResponse> uploadImage(ExtraParams request) {
        return createImageUploadObservable(request);
    }

    /**
     * 创建图片上传的Observable
     *
     * @return ob
     */
    private Observable<UploadResponse> createImageUploadObservable(ExtraParams request) {
        // observeOn(io) moves every map below, including compression and the blocking execute, off
        // the subscribing thread onto the io scheduler.
        return Observable.just(request).observeOn(rx.schedulers.Schedulers.io()).map(new Func1<ExtraParams, ExtraParams>() {
            @Override
            public ExtraParams call(ExtraParams extraParams) {
                // Directory and name are joined without a separator, so getNewImageDir must end
                // with one; for a directory "/img/" and time 1234 the file is /img/1234_chat.png.
                String path = StorageDirs.getNewImageDir() + System.currentTimeMillis() + "_chat.png";
                BitmapUtils.compressImage(extraParams.content, path);
                // Overwrites the caller's ExtraParams.content with the compressed file path, so
                // after subscription the caller's object points at the new file rather than the
                // original.
                extraParams.content = path;
                return extraParams;
            }
        }).map(new Func1<ExtraParams, ReqUploadParam>() {
            @Override
            public ReqUploadParam call(ExtraParams baseRequestParam) {
                String path = baseRequestParam.content;
                // The URL is the config value under this key, looked up at subscription time; the
                // voice chain resolves its URL through UrlHostResolver instead.
                String uploadUrl = ServiceInfoManager.getInstance().getConfigValue("Upload_HOST/upload/image?");
                ReqUploadParam param = new ReqUploadParam(uploadUrl, new File(path));
                param.method = "POST";
                return param;
            }
        }).map(new Func1<ReqUploadParam, UploadResponse>() {
            @Override
            public UploadResponse call(ReqUploadParam param) {
                BaseRequest request;
                // PUT selects a PutRequest; any other method, including the POST set above, gets a
                // PostRequest.
                if (param.method.equals("PUT")) {
                    request = new PutRequest(param.requestUrl);
                } else {
                    request = new PostRequest(param.requestUrl);
                }
                request.setHeaders(toHttpHeaders(param.headerMap));
                request.setFile(param.file);

                // The UploadTask is driven by hand: its state goes to 0, then to 2 before
                // execution, then to 3 after a parsed response or 4 on any failure, and speed is
                // reset to 0 each time.
                UploadTask uploadTask = new UploadTask();
                uploadTask.setTag(param.taskTag);
                uploadTask.setState(0);
                uploadTask.setRequest(request);
                uploadTask.setSpeed(0L);
                uploadTask.setState(2);

                Response response;
                try {
                    response = uploadTask.getCall().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadTask.setSpeed(0L);
                    uploadTask.setState(4);
                    // In RxJava 1, a null from map is emitted as a normal item, so subscribers get
                    // null instead of onError and must check for it; getUploadedUrl treats null as
                    // an empty url.
                    return null;
                }
                if (response.isSuccessful()) {
                    try {
                        UploadResponse uploadResponse = parseUploadResponse(param, response);
                        uploadTask.setSpeed(0L);
                        uploadTask.setState(3);
                        return uploadResponse;
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadTask.setSpeed(0L);
                        uploadTask.setState(4);
                        return null;
                    }
                } else {
                    // Closes the unread body of a failed response so OkHttp can release the
                    // connection.
                    response.body().close();
                    uploadTask.setSpeed(0L);
                    uploadTask.setState(4);
                    return null;
                }
            }
        });
    }

    private HttpHeaders toHttpHeaders(Map<String, String> headerMap) {
        HttpHeaders headers = new HttpHeaders();
        // A null map gives empty headers rather than an exception.
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                headers.put(key, headerMap.get(key));
            }
        }
        return headers;
    }

    /**
     * Builds the UploadResponse around param. An empty body counts as success with code 0. A
     * non-empty body is stored as it is, with success and code left at UploadResponse's starting
     * values.
     */
    private UploadResponse parseUploadResponse(ReqUploadParam param, Response response) throws Exception {
        UploadResponse uploadResponse = new UploadResponse();
        uploadResponse.setParam(param);
        if (response.isSuccessful()) {
            String bodyRes = response.body().string();
            if (TextUtils.isEmpty(bodyRes)) {
                uploadResponse.setSuccess(true);
                uploadResponse.setCode(0);
            } else {
                uploadResponse.setBody(bodyRes);
            }
        } else {
            uploadResponse.setSuccess(false);
            uploadResponse.setErrorMessage(response.message());
        }
        return uploadResponse;
    }

    /**
     * return uploaded url
     *
     * @param uploadResponse uploadResponse
     * @return String
     */
    public String getUploadedUrl(UploadResponse uploadResponse) {
        // Returns an empty string, never null, when the response is null, the body is empty or not
        // JSON, or the url key is missing; a body of {"url":"x"} yields x.
        if (uploadResponse == null || TextUtils.isEmpty(uploadResponse.getBody())) {
            return "";
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(uploadResponse.getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject == null || !jsonObject.has("url")) {
            return "";
        }
        return jsonObject.optString("url");
    }


    /**
     * 上传语音
     *
     * @return result
     */
    public Observable<UploadResponse> uploadVoice(RequestBase request) {
        return createVoiceUploadObservable(request);
    }

    /**
     * 创建语音上传的Observable
     *
     * @return ob
     */
    private Observable<UploadResponse> createVoiceUploadObservable(RequestBase request) {
        // Same shape as the image chain but without compression: the file at RequestBase.content
        // is sent as it is.
        return Observable.just(request).observeOn(rx.schedulers.Schedulers.io()).map(new Func1<RequestBase, ReqUploadParam>() {
            @Override
            public ReqUploadParam call(RequestBase baseRequestParam) {
                String path = baseRequestParam.content;
                // The voice URL comes from UrlHostResolver rather than ServiceInfoManager's
                // config, and is resolved at subscription time.
                String uploadUrl = UrlHostResolver.instance.resolveUrl("Upload_HOST/upload/voice?");
                ReqUploadParam param = new ReqUploadParam(uploadUrl, new File(path));
                param.method = "POST";
                return param;
            }
        }).map(new Func1<ReqUploadParam, UploadResponse>() {
            @Override
            public UploadResponse call(ReqUploadParam param) {
                BaseRequest request;
                // From here on the steps match the image chain: blocking execute, states 0 and 2,
                // then 3 or 4, and a null item on any failure.
                if (param.method.equals("PUT")) {
                    request = new PutRequest(param.requestUrl);
                } else {
                    request = new PostRequest(param.requestUrl);
                }
                request.setHeaders(toHttpHeaders(param.headerMap));
                request.setFile(param.file);

                UploadTask uploadTask = new UploadTask();
                uploadTask.setTag(param.taskTag);
                uploadTask.setState(0);
                uploadTask.setRequest(request);
                uploadTask.setSpeed(0L);
                uploadTask.setState(2);

                Response response;
                try {
                    response = uploadTask.getCall().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadTask.setSpeed(0L);
                    uploadTask.setState(4);
                    return null;
                }
                if (response.isSuccessful()) {
                    try {
                        UploadResponse uploadResponse = parseUploadResponse(param, response);
                        uploadTask.setSpeed(0L);
                        uploadTask.setState(3);
                        return uploadResponse;
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadTask.setSpeed(0L);
                        uploadTask.setState(4);
                        return null;
                    }
                } else {
                    response.body().close();
                    uploadTask.setSpeed(0L);
                    uploadTask.setState(4);
                    return null;
                }
            }
        });

    }
}
