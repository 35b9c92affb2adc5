/*
 * Uploads one local file as the raw body of an HTTP POST on an IO executor thread, and reports
 * progress and the result on the main thread. dispatchUpload records the URL and path, then queues
 * doUpload. doUpload streams the file in 5 KB chunks, posts whole-percent progress changes, reads
 * the response body as a string, and posts onResponse for HTTP 200 or onFailure otherwise.
 * Malformed URLs and IO errors go through notifyFailure with status 0. Once past the empty-path
 * check, the finally block closes the streams and disconnects.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.logger.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件上传工具类
 */
@Deprecated
public class Uploader {

    /**
     * Eager singleton, created when the class loads.
     */
    private static final Uploader INSTANCE = new Uploader();
    private String uploadUrl = "";
    private String cacheFilePath = "";
    /**
     * Every progress and result callback is posted through this main-looper handler, so callbacks
     * run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Uploader getInstance() {
        return INSTANCE;
    }

    private Uploader() {

    }

    /**
     * 上传文件
     *
     * @param progressListener 进度回调
     * @param callback    回调接口
     * @param uploadUrl   上传到的目的地
     * @param filePath    文件路径
     */
    public void dispatchUpload(final ProgressListener progressListener, final UploadCallback callback, final String uploadUrl, final String filePath) {
        AppLogger.log("dispatch:cacheFilePath: %s, uploadUrl: %s", filePath, uploadUrl);
        // The queued Runnable uses its captured final arguments, not these fields, so a later
        // dispatch does not change an upload already queued.
        this.uploadUrl = uploadUrl;
        this.cacheFilePath = filePath;
        RxExecutors.Io.execute(new Runnable() {
            @Override
            public void run() {
                doUpload(uploadUrl, filePath, callback, progressListener);
            }
        });

    }

    private void doUpload(String uploadUrl, String cacheFilePath, final UploadCallback callback, final ProgressListener progressListener) {
        AppLogger.log("uploadFile:cacheFilePath: %s, uploadUrl: %s", cacheFilePath, uploadUrl);
        // An empty path returns without calling the callback, so the caller gets neither a success
        // nor a failure.
        if (TextUtils.isEmpty(cacheFilePath)) {
            return;
        }

        File file = new File(cacheFilePath);
        HttpURLConnection urlCon = null;
        OutputStream outputStream = null;
        FileInputStream fis = null;
        InputStream inputStream = null;
        try {
            urlCon = (HttpURLConnection) new URL(uploadUrl)
                    .openConnection();
            // Ten-second connect timeout. No read timeout is set, so waiting for the response uses
            // the connection's default.
            urlCon.setConnectTimeout(10000);
            urlCon.setRequestMethod("POST");

            long fileLength = file.length();
            AppLogger.log("uploadFile:fileLength: %s", fileLength);
            // The declared length is the file size in bytes, and the body is the raw file bytes,
            // not a multipart form.
            urlCon.setRequestProperty("Content-Length",
                    String.valueOf(fileLength));

            urlCon.setDoOutput(true);
            urlCon.setDoInput(true);

            outputStream = urlCon.getOutputStream();
            fis = new FileInputStream(file);
            byte[] by = new byte[1024 * 5];
            int len;
            long loadsize = 0;
            int oldProgress = 0;

            // 实现文件上传
            while ((len = fis.read(by)) != -1) {
                outputStream.write(by, 0, len);
                loadsize += len;
                // The sent bytes as a truncated percentage. For a 12,000-byte file, the 5,120-byte
                // chunks give 42, then 85, then 100. A progress of 0 matches the starting
                // oldProgress and is not posted, and a zero-length file never enters the loop.
                final int progress = (int) (loadsize * 100.0F / fileLength);
                AppLogger.log(" progress:" + progress + " oldProgress:" + oldProgress);
                if (progressListener != null) {
                    if (progress != oldProgress) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressListener.onProgress(progress);
                            }
                        });
                        oldProgress = progress;
                    }
                }
            }

            // 这一步真正触发上传并且在服务器消息取出上传之后的返回消息
            inputStream = urlCon.getInputStream();
            // Reads with the default charset, and readLine drops line breaks, so a multi-line body
            // is joined into one line.
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader bufferReader = new BufferedReader(reader);
            String line;
            String result = "";
            while ((line = bufferReader.readLine()) != null) {
                result += line;
            }

            AppLogger.log("result:" + result);

            inputStream.close();

            fis.close();
            outputStream.close();
            urlCon.disconnect();
            // getInputStream throws an IOException for HTTP error statuses of 400 and above. Those
            // cases end in notifyFailure with status 0, so the non-200 branch below only sees
            // other codes such as 201 or 204.
            final int responseCode = urlCon.getResponseCode();
            AppLogger.log("responseCode:" + responseCode);
            final String finalResult = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        AppLogger.log("图片上传成功");
                        callback.onResponse(responseCode, finalResult);
                    } else {
                        callback.onFailure(responseCode, finalResult, null);
                    }
                }
            });

        } catch (MalformedURLException e) {
            e.printStackTrace();
            notifyFailure(e, callback);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure(e, callback);
        } finally {
            // On the error paths the explicit closes in the try were skipped, so the streams and
            // the connection are released here.
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(outputStream);
            if (urlCon != null) {
                urlCon.disconnect();
            }
        }
    }

    /**
     * Posts to the main thread with status 0, the exception text as the error, and the exception
     * itself as the throwable.
     */
    private void notifyFailure(final Exception e, final UploadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(0, e.toString(), e);
            }
        });
    }

    /**
     * onResponse gets status 200 and the body. onFailure gets either another status with the body
     * and a null throwable, or 0 with the exception.
     */
    public interface UploadCallback {
        void onResponse(int statusCode, String response);

        void onFailure(int statusCode, String error, Throwable throwable);
    }

    /**
     * Receives whole percentages of the file length on the main thread, and only when the value
     * changes.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
