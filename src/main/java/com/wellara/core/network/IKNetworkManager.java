/*
 * Sends HTTP requests through one shared OkHttp client held by a process-wide singleton. The
 * client is set by init, or lazily from the current Application on the first request. Each request
 * method then turns its input into an OkHttp Request, enqueues it and reports back on OkHttp's
 * callback thread. GET and POST requests come from buildRequest, and their response text is parsed
 * into the caller's BaseResponse, whose entity goes to NetworkCallback.onSuccess. PUT uploads a
 * file and reports progress to a ProgressListener. Failures are integer codes: 1001 for transport
 * or read errors, 1002 for unparseable JSON or, on upload, a non-success status.
 */
package com.wellara.core.network;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;
import com.wellara.core.network.utils.SSLFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class IKNetworkManager {
    private static final IKNetworkManager sInstance = new IKNetworkManager();
    /**
     * Null until init runs; every request method checks it after initIfNeed and gives up with a
     * log line while it stays null.
     */
    private OkHttpClient mOkHttpClient;

    public enum REQ_TYPE {GET, POST, PUT}

    public enum BUILD_TYPE {
        FORM_DATA, BYTE, JSON, TEXT
    }

    private IKNetworkManager() {
    }

    /**
     * Results arrive on OkHttp's callback thread, not the caller's; errorCode is 1001 or 1002 as
     * set in the request methods.
     */
    public interface NetworkCallback<T> {

        void onSuccess(T data);

        void onFailure(int errorCode);
    }

    public static IKNetworkManager getInstance() {
        return sInstance;
    }


    /**
     * Builds the default client once; a null context or an already set client is only logged.
     */
    public void init(Context applicationContext) {
        if (applicationContext == null) {
            NetworkLogger.e("please init Tracker first! context is NULL.");
            return;
        }

        if (mOkHttpClient != null) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("IKNetworkManager init");

        File cacheDir = null;

        // The external cache is used only when external storage is mounted; either directory
        // getter can return null, hence the files-directory fallback below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = applicationContext.getExternalCacheDir();
        } else {
            cacheDir = applicationContext.getCacheDir();
        }

        if (cacheDir == null) {
            cacheDir = applicationContext.getFilesDir();
        }

        // Timeouts are 15 s to connect and 20 s each to read and write; the disk cache holds 10240
        // * 1024 = 10,485,760 bytes, and TLS uses the socket factory from SSLFactory.sslContext.
        init(new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .cache(new Cache(cacheDir.getAbsoluteFile(), 10240 * 1024))
                .sslSocketFactory(SSLFactory.sslContext.getSocketFactory())
                .build()
        );
    }

    /**
     * Replaces any client already set, without the already-inited check the Context overload
     * makes, so a caller can supply its own client.
     */
    public void init(OkHttpClient okHttpClient) {
        this.mOkHttpClient = okHttpClient;
    }

    /**
     * Lets requests work before explicit init: the current Application is fetched by reflection on
     * android.app.ActivityThread.currentApplication and passed to init(Context). Any reflection
     * failure is printed and leaves the client null, so the caller's null check then logs and
     * returns.
     */
    private void initIfNeed() {
        if (mOkHttpClient == null) {
            Object o = null;
            try {
                o = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication")
                        .invoke(null, (Object[]) null);
                if (o != null) {
                    init((Application) o);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public <T extends BaseResponse> void getAsyncHttp(final BaseRequest req, final T baseResp, final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        // Exceptions while building, such as from a converter, are printed and treated like a null
        // request, so nothing is sent and no callback fires.
        Request request = null;
        try {
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // Every transport failure maps to 1001, whatever the IOException was.
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read into a string before close(), since closing releases the body
                // and it could not be read afterwards.
                String result = getResponseBody(response);
                response.close();
                if (callback != null) {
                    // A null result means buffering the body failed, which is reported like a
                    // network error.
                    if (result == null) {
                        callback.onFailure(1001);
                        return;
                    }
                    try {
                        // If the body is not JSON, parserBody is skipped and onFailure reports
                        // 1002 instead of onSuccess.
                        baseResp.parserBody(result, new JSONObject(result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(1002);
                        return;
                    }
                    // onSuccess receives whatever parserBody stored; its boolean result is not
                    // consulted here.
                    callback.onSuccess(baseResp.getResultEntity());
                }
            }
        });
    }

    /**
     * Same flow as getAsyncHttp, except the body is read with string() and logged, and an
     * IOException while reading propagates out of onResponse instead of reaching the callback.
     */
    public <T extends BaseResponse> void postAsyncHttp(final BaseRequest req, final T baseResp, final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request request = null;
        try {
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body using OkHttp's charset detection and closes it.
                String resp = response.body().string();
                NetworkLogger.i(resp);
                if (callback != null) {
                    try {
                        baseResp.parserBody(resp, new JSONObject(resp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(1002);
                        return;
                    }
                    callback.onSuccess(baseResp.getResultEntity());
                }
            }
        });
    }

    /**
     * Uploads the file at request.filePath with PUT, using dataMap as request headers. onStart
     * fires before the call is queued; a missing file makes buildPutRequest return null, which is
     * only logged, so the listener then gets no call at all.
     */
    public <T extends BaseResponse> void putAsyncHttp(UploadRequest request, LinkedHashMap<String, String> dataMap,
                                                      final ProgressListener listener) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request request_native = buildPutRequest(request, dataMap, listener);
        if (request_native == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(request_native);
        if (listener != null) {
            listener.onStart();
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(1001, "Network Error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status code is used, so the body is closed unread; isSuccessful still
                // works after closing because it checks only the code, 200 to 299.
                response.close();
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.onFinished();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(1002, "Result Error");
                    }
                }
            }
        });
    }

    /**
     * Reads the whole body as text, using the Content-Type charset when one is declared and UTF-8
     * when none is or the declared one is unsupported. Returns null only if buffering throws.
     */
    private String getResponseBody(Response response) {
        Charset charset = Charset.forName("UTF-8");

        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();

        try {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Buffer buffer = source.buffer();

        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }

        // Reading from a clone leaves the buffered bytes in place for anything else that reads the
        // source.
        return buffer.clone().readString(charset);
    }

    /**
     * Returns null when the file does not exist. The body streams the file as text/plain through
     * ProgressRequestBody, keyed by the file object's identity hash, and each dataMap entry
     * becomes a header.
     */
    private Request buildPutRequest(UploadRequest req, LinkedHashMap<String, String> dataMap, final ProgressListener listener) {
        File file = new File(req.filePath);
        if (!file.exists()) {
            return null;
        }

        RequestBody fileBody = new ProgressRequestBody(System.identityHashCode(file),
                RequestBodyConvert.TEXT_ONLY, file, listener);

        return new Request.Builder()
                .url(req.reqUrl)
                .put(fileBody)
                .headers(Headers.of(dataMap))
                .build();
    }

    /**
     * Maps a BaseRequest to an OkHttp request: GET carries no body, and POST takes its body from
     * the converter chosen by buildType. Any other reqType leaves the result null, which the
     * callers log and abandon.
     */
    private Request buildRequest(BaseRequest req) {
        if (req == null) {
            return null;
        }

        Request request = null;
        RequestBody body = null;

        switch (req.reqType) {
            case GET:
                Request.Builder builder = new Request.Builder().url(req.reqUrl);
                builder.method("GET",null);
                request = builder.build();
                break;
            case POST:
                switch (req.buildType) {
                    case FORM_DATA:
                        body = RequestBodyConvert.convertForForm(req);
                        break;
                    case BYTE:
                        // BYTE takes its single byte array from extInfo rather than reqBody.
                        body = RequestBodyConvert.convertForByte(req.extInfo);
                        break;
                    case JSON:
                        body = RequestBodyConvert.convertForJSON(req);
                        break;
                    case TEXT:
                        body = RequestBodyConvert.mapForBody(req.reqBody);
                        break;
                }
                request = new Request.Builder()
                        .url(req.reqUrl)
                        .post(body)
                        .build();
                break;
        }
        return request;
    }
}
