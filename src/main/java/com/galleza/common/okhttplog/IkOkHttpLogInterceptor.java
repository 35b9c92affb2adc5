/*
 * Wraps chain.proceed with log lines before and after it: the request line, headers and body, then
 * the response status, url, elapsed time, headers and body, with Level deciding which appear.
 * Bodies are logged only for text-like content types. The request body is written into a separate
 * buffer, and the response body is read from a clone of the source's buffer, so the caller still
 * gets it whole.
 */
package com.galleza.common.okhttplog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs each request and its response through the Logger: NONE nothing; BASIC the request line and
 * the response code, url and time; HEADERS also the headers; BODY also text bodies (up to 64 KB of
 * each).
 */
public class IkOkHttpLogInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Cap on logged bytes per body: a 100 KB JSON response logs its first 65536 bytes.
     */
    private static final long MAX_BODY = 64 * 1024;

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;
    /**
     * volatile, so a setLevel on one thread applies to calls started later on others.
     */
    private volatile Level level = Level.NONE;

    public IkOkHttpLogInterceptor(Logger logger) {
        this.logger = logger;
    }

    public IkOkHttpLogInterceptor setLevel(Level level) {
        // null turns logging off rather than failing.
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once, so a setLevel during this call can't mix two levels in its output.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        boolean logBody = level == Level.BODY;

        RequestBody requestBody = request.body();
        // Only BASIC adds the body size to the request line; contentLength is -1 when the size is
        // unknown.
        logger.log("--> " + request.method() + " " + request.url()
                + (requestBody != null && !logHeaders ? " (" + requestBody.contentLength() + "-byte body)" : ""));
        if (logHeaders) {
            logHeaders(request.headers());
            if (logBody && requestBody != null && isText(requestBody.contentType())) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                logger.log(buffer.readString(Math.min(buffer.size(), MAX_BODY), charset(requestBody.contentType())));
            }
            logger.log("--> END " + request.method());
        }

        // The elapsed time covers only chain.proceed, that is the rest of the chain and the
        // network, not the logging above.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // The failure is logged and the same exception rethrown, so callers see the same
            // failure.
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        // Some responses carry an empty status message, so the space is added only when there is
        // one.
        logger.log("<-- " + response.code() + (response.message().isEmpty() ? "" : " " + response.message())
                + " " + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            logHeaders(response.headers());
            ResponseBody body = response.body();
            if (logBody && body != null && isText(body.contentType())) {
                BufferedSource source = body.source();
                // request loads up to 64 KB into the source's buffer without consuming it, or the
                // whole body when shorter; logging a clone leaves that buffer intact for the
                // caller.
                source.request(MAX_BODY);
                Buffer buffer = source.buffer().clone();
                logger.log(buffer.readString(Math.min(buffer.size(), MAX_BODY), charset(body.contentType())));
            }
            logger.log("<-- END HTTP");
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            logger.log(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded") || subtype.contains("plain");
    }

    private static Charset charset(MediaType type) {
        // The content type's charset parameter wins; otherwise UTF-8 is used.
        Charset charset = type == null ? null : type.charset(UTF8);
        return charset == null ? UTF8 : charset;
    }
}
