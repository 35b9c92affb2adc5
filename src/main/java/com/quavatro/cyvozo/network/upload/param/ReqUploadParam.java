package com.quavatro.cyvozo.network.upload.param;

import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file to upload to requestUrl with method (POST unless set) and headers.
 */
public class ReqUploadParam extends ParamEntity {
    public String method = "POST";
    public File file;
    public Map<String, String> headerMap = new LinkedHashMap<>();
    /** Whatever the caller wants to find the task by. */
    public Object taskTag;

    public ReqUploadParam(String url, File file) {
        this.requestUrl = url;
        this.file = file;
    }

    public ReqUploadParam headers(Map<String, String> headers) {
        this.headerMap = headers != null ? headers : new LinkedHashMap<String, String>();
        return this;
    }
}
