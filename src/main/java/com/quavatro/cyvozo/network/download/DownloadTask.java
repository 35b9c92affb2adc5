/*
 * Downloads one URL by GET into folder/fileName, either on the calling thread through execute or
 * on a shared cached pool through start. While execute runs, the task sits in a static per-url
 * list so that find and cancelAll can reach it from other threads. download streams the body into
 * a thread-specific temp file and reports progress, then swaps that file in for the target. Every
 * outcome passes through fail or the success tail, which set status, tell the listener and build
 * the DownloadResponse.
 */
package com.quavatro.cyvozo.network.download;

import android.text.TextUtils;

import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.NetworkInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One file download over HTTP GET into folder/fileName. The body is written to a ".tmp" file that
 * is renamed when complete, so a file under the final name is always whole. Running tasks are
 * registered by url so they can be found and cancelled.
 */
public class DownloadTask extends DownloadInfo {
    /**
     * Maps a url to the tasks currently inside execute. Copy-on-write lists let cancelAll iterate
     * while tasks add and remove themselves.
     */
    private static final Map<String, List<DownloadTask>> running = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final DownloadListener listener;
    /**
     * Set once download creates the OkHttp call. cancel reads it from another thread and may find
     * it null before the call exists.
     */
    private volatile Call call;
    /**
     * Checked right after the call is created and before each buffer is written. A cancel that
     * lands before call is set still stops the download.
     */
    private volatile boolean cancelled;

    public DownloadTask(ReqDonwloadParam param, DownloadListener listener) {
        this.url = param.url;
        this.folder = param.folder;
        // Without an explicit name, the url encoded by EncodeUtils becomes the name. If both are
        // missing, fileName stays null and execute rejects the task.
        this.fileName = !TextUtils.isEmpty(param.fileName) ? param.fileName
                : (param.url != null ? EncodeUtils.encode(param.url) : null);
        this.listener = listener;
    }

    /**
     * Runs the download on a background thread.
     */
    public DownloadTask start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
        return this;
    }

    public void cancel() {
        // The flag covers the window before call is set. Cancelling the call makes a blocked
        // execute or read end in an IOException.
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    /**
     * The first task running for url, or null.
     */
    static DownloadTask find(String url) {
        List<DownloadTask> tasks = url != null ? running.get(url) : null;
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
    }

    static void cancelAll(String url) {
        List<DownloadTask> tasks = url != null ? running.get(url) : null;
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                task.cancel();
            }
        }
    }

    /**
     * Downloads on the calling thread; the result is also told to the listener.
     */
    public DownloadResponse execute() {
        status = STATUS_STARTED;
        if (listener != null) {
            listener.onStart(url);
        }
        // onStart has already fired, so a request with a missing field yields onStart then
        // onError. Such a task is never registered in running.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(folder) || TextUtils.isEmpty(fileName)) {
            return fail("no url, folder or file name", null);
        }
        // Uses get and then putIfAbsent: if two tasks for the same url race here, the loser adopts
        // the list the winner stored.
        List<DownloadTask> sameUrl = running.get(url);
        if (sameUrl == null) {
            sameUrl = new CopyOnWriteArrayList<>();
            List<DownloadTask> prev = ((ConcurrentHashMap<String, List<DownloadTask>>) running).putIfAbsent(url, sameUrl);
            if (prev != null) {
                sameUrl = prev;
            }
        }
        sameUrl.add(this);
        try {
            return download();
        } finally {
            // Removed in finally so that a task ending with an exception is not left findable. The
            // emptied list stays in the map.
            sameUrl.remove(this);
        }
    }

    private DownloadResponse download() {
        File dir = new File(folder);
        // mkdirs returns false if another thread created the folder first; the isDirectory check
        // accepts that case.
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            return fail("cannot create " + folder, null);
        }
        File target = new File(dir, fileName);
        // The thread id keeps two concurrent downloads of the same target from writing into one
        // temp file.
        File temp = new File(dir, fileName + "." + Thread.currentThread().getId() + ".tmp");
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            return fail("bad url " + url, e);
        }
        try {
            call = NetworkInitializer.getOkHttpClient().newCall(request);
            // Catches a cancel that arrived before call was assigned.
            if (cancelled) {
                call.cancel();
            }
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return fail("HTTP " + response.code(), null);
                }
                // contentLength is -1 when the length is unknown. Progress then stays unset until
                // the success tail forces it to 1.
                totalBytes = body.contentLength();
                status = STATUS_DOWNLOADING;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    float reported = 0;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buffer, 0, read);
                        downloadedBytes += read;
                        if (totalBytes > 0) {
                            progress = Math.min(1f, downloadedBytes / (float) totalBytes);
                            // Reports only after a gain of at least 1%. For a 10,000,000-byte body
                            // read in 8192-byte buffers, each buffer adds about 0.08%, so roughly
                            // every 13th buffer triggers onProgress.
                            if (progress - reported >= 0.01f && listener != null) {
                                reported = progress;
                                listener.onProgress(this);
                            }
                        }
                    }
                }
            }
            // An existing target is deleted first, because File.renameTo may not overwrite on
            // every platform.
            if (target.exists() && !target.delete()) {
                return fail("cannot replace " + target, null);
            }
            if (!temp.renameTo(target)) {
                return fail("cannot rename " + temp, null);
            }
        } catch (IOException e) {
            temp.delete();
            // A cancelled download reports "cancelled" whatever exception OkHttp raised.
            return fail(cancelled ? "cancelled" : e.getMessage(), e);
        }
        progress = 1f;
        filePath = target.getAbsolutePath();
        status = STATUS_FINISHED;
        if (listener != null) {
            listener.onProgress(this);
            listener.onComplete(this);
        }
        return new DownloadResponse(this, true, null);
    }

    /**
     * Every error path funnels here, so status, onError and the response message stay consistent.
     */
    private DownloadResponse fail(String message, Exception e) {
        status = STATUS_ERROR;
        if (listener != null) {
            listener.onError(this, message, e);
        }
        return new DownloadResponse(this, false, message);
    }
}
