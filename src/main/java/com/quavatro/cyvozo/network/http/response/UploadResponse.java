package com.quavatro.cyvozo.network.http.response;

import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

/**
 * Answer to an upload: success, the body the server sent (often JSON with the file's url) and the request.
 */
public class UploadResponse extends HttpResponse<String> {
    private ReqUploadParam param;
    private String body;

    public UploadResponse() {
    }

    public void setParam(ReqUploadParam param) {
        this.param = param;
        setRequestParam(param);
    }

    @Override
    public ReqUploadParam getRequestParam() {
        return param;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(int code) {
        this.errorCode = code;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public void setBody(String body) {
        this.body = body;
        this.rawData = body;
        this.data = body;
    }

    public String getBody() {
        return body;
    }
}
