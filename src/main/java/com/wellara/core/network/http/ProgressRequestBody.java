/*
 * Streams a file as an OkHttp request body. writeTo moves it into the sink's buffer in chunks of
 * at most SEGMENT bytes, flushing each chunk before calling the listener with the running byte
 * count and the file's length. Reads stop at end of file, and the file is closed even when a write
 * throws.
 */
package com.wellara.core.network.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file body that reports to the listener after every 8 KiB segment written.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int SEGMENT = 8192;

    private final int id;
    private final MediaType contentType;
    private final File file;
    private final ProgressListener listener;

    public ProgressRequestBody(int id, MediaType contentType, File file, ProgressListener listener) {
        this.id = id;
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The total is read once, before streaming, so progress is measured against the length the
        // file had when writing began.
        long total = contentLength();
        long written = 0;
        try (Source source = Okio.source(file)) {
            long read;
            // read returns the bytes moved, up to 8192, or -1 at end of file; a 20000-byte file
            // can report 8192, 16384 and then 20000 written.
            while ((read = source.read(sink.buffer(), SEGMENT)) != -1) {
                written += read;
                // Flushing first means each report counts bytes already pushed on from the buffer,
                // not just queued in it.
                sink.flush();
                if (listener != null) {
                    listener.onProgress(id, written, total);
                }
            }
        }
    }
}
