/*
 * Builds the OkHttp upload request: a URL, headers and a file sent as the body. Subclasses only
 * choose the HTTP method. A caller sets the headers and file, then passes fileBody(), or a wrapper
 * of it, to build(). Both methods read the current headers.
 */
package com.quavatro.cyvozo.network.http.request;

import com.quavatro.cyvozo.network.http.HttpHeaders;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * An upload request: a file sent as the body to a URL, with headers.
 */
public abstract class BaseRequest {
    protected final String url;
    protected HttpHeaders headers = new HttpHeaders();
    protected File file;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setHeaders(HttpHeaders headers) {
        // A null argument becomes an empty header set, so build() and fileBody() never see null
        // headers.
        this.headers = headers != null ? headers : new HttpHeaders();
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    protected abstract String method();

    /** The OkHttp request; body wraps the file (see {@link #fileBody()}). */
    public Request build(RequestBody body) {
        Request.Builder builder = new Request.Builder().url(url);
        // Each header goes through header(), so it replaces any earlier value with the same name.
        for (Map.Entry<String, String> e : headers.toMap().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder.method(method(), body).build();
    }

    public RequestBody fileBody() {
        String type = headers.get("Content-Type");
        // The Content-Type header decides the body's media type, and application/octet-stream is
        // used when it is absent.
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        // Without a file the body is empty, zero bytes, rather than null.
        return file != null ? RequestBody.create(mediaType, file) : RequestBody.create(mediaType, new byte[0]);
    }
}
