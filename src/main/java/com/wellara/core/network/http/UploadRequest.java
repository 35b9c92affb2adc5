package com.wellara.core.network.http;

/**
 * A file to PUT to a url (IKNetworkManager.putAsyncHttp).
 */
public class UploadRequest {
    public String reqUrl;
    public String filePath;

    public UploadRequest() {
    }

    public UploadRequest(String reqUrl, String filePath) {
        this.reqUrl = reqUrl;
        this.filePath = filePath;
    }
}
