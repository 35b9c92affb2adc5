package com.quavatro.cyvozo.network.download.param;

/**
 * A file to download: its url, and the folder and file name to save it under (when no name is
 * given, the encoded url is the name).
 */
public class ReqDonwloadParam {
    public String url;
    public String folder;
    public String fileName;

    public ReqDonwloadParam(String url) {
        this.url = url;
    }
}
