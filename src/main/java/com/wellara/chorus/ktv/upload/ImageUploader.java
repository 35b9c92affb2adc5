/*
 * Checks the file and the server address first, builds a multipart POST whose query carries the
 * common parameters, then runs the blocking call on a new thread and posts every outcome back
 * through a main-looper handler. One shared client with fixed timeouts serves all uploads.
 */
package com.wellara.chorus.ktv.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.chorus.core.AppServices;
import com.wellara.chorus.ktv.upload.callback.ImageUploadCallback;
import com.wellara.chorus.ktv.upload.callback.UploadListener;
import com.wellara.chorus.serviceinfo.ServiceInfoManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a local picture (the user's portrait) to the image server, whose address is the service
 * info's "MF_UPLOAD_IMAGE" url, as a multipart "file" field; the common parameters go in the
 * query. The callback gets the server's answer text on the main thread.
 */
public final class ImageUploader {
    static final String URL_KEY = "MF_UPLOAD_IMAGE";
    /**
     * Shared by all uploads so OkHttp can reuse its connections; the 60 s write timeout leaves
     * room for slowly sending the picture body.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageUploader() {
    }

    public static void upload(final String path, final ImageUploadCallback callback, final UploadListener listener) {
        final File file = new File(path);
        String base = ServiceInfoManager.getInstance().getServerUrl(URL_KEY);
        HttpUrl url = TextUtils.isEmpty(base) ? null : HttpUrl.parse(base);
        // A missing file, or an empty or unparsable address, fails at once, but still through the
        // handler, so the callback never runs inside upload itself.
        if (!file.isFile() || url == null) {
            mainHandler.post(callback::onFailure);
            return;
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        // Each common parameter becomes one query parameter; HttpUrl encodes the keys and values.
        for (Map.Entry<String, String> e : AppServices.AtomParamsManager.getInstance().getAtomParams().entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        final Request request = new Request.Builder().url(urlBuilder.build()).post(body).build();
        // Read before the thread starts. Progress is reported once, as complete, and only on
        // success: a 200000-byte file gives onProgress(200000, 200000).
        final long total = file.length();
        new Thread(() -> {
            try (Response response = client.newCall(request).execute()) {
                // The body is read before the status check. A non-2xx status becomes an
                // IOException, so it takes the same failure path as a network error.
                final String text = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onProgress(total, total);
                    }
                    callback.onSuccess(text);
                });
            } catch (IOException e) {
                mainHandler.post(callback::onFailure);
            }
        }, "chorus-upload").start();
    }
}
