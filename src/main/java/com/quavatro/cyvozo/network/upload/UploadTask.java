/*
 * Holds one upload's request, state, progress and speed. getCall() wraps the request's file body
 * in a CountingBody. As OkHttp writes the body, each write updates the byte count, speed and
 * progress and then calls the progress listener. UploadManager sets the tag, request and listener
 * before calling getCall(), and it sets the state around the call.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.NetworkInitializer;
import com.quavatro.cyvozo.network.http.request.BaseRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * One running upload: its request, state (0 waiting, 2 sending, 3 done, 4 failed), progress (0..1) and speed.
 */
public class UploadTask {
    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_ERROR = 4;

    /** Told of progress while the body is written. */
    public interface ProgressListener {
        void onProgress(UploadTask task);
    }

    private Object tag;
    /**
     * These three fields are volatile because they are written on the thread writing the body and
     * may be read from other threads.
     */
    private volatile int state;
    private volatile float progress;
    private volatile long speed;
    private BaseRequest request;
    private ProgressListener progressListener;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setSpeed(long bytesPerSecond) {
        this.speed = bytesPerSecond;
    }

    public long getSpeed() {
        return speed;
    }

    public float getProgress() {
        return progress;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public BaseRequest getRequest() {
        return request;
    }

    public String getUrl() {
        return request != null ? request.getUrl() : null;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /** The HTTP call of the request, with progress reported while the file is sent. */
    public Call getCall() {
        // The request must be set before this. Each call wraps a new fileBody(), so the file is
        // read again for every call.
        RequestBody body = new CountingBody(request.fileBody());
        return NetworkInitializer.getOkHttpClient().newCall(request.build(body));
    }

    private final class CountingBody extends RequestBody {
        private final RequestBody delegate;

        CountingBody(RequestBody delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Total is the delegate's length, which is the file size. When it is 0 or unknown
            // (negative), progress stays at 0.
            final long total = contentLength();
            final long start = System.currentTimeMillis();
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // At least 1 ms, so the division never divides by zero. Speed is in bytes per
                    // second, e.g. 50000 bytes after 250 ms gives 200000.
                    long elapsed = Math.max(1, System.currentTimeMillis() - start);
                    speed = written * 1000 / elapsed;
                    // e.g. 50000 of 200000 bytes gives 0.25, capped at 1.
                    progress = total > 0 ? Math.min(1f, written / (float) total) : 0f;
                    // The field is read once into a local, so a listener changed mid-write is not
                    // half-used.
                    ProgressListener l = progressListener;
                    if (l != null) {
                        l.onProgress(UploadTask.this);
                    }
                }
            };
            // The delegate writes into a buffer in front of the counting sink.
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // The flush pushes the last buffered bytes through the counting sink. Without it,
            // progress would not reach the final count before writeTo() returns.
            buffered.flush();
        }
    }
}
