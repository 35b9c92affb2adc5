package com.quavatro.cyvozo.log.upload.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Where one file goes: method and URL of the upload, the URL it can be fetched from afterwards, headers and
 * form fields, and the local file.
 */
public class UploadUrlEntity implements ProguardKeep {
    public String method;
    public String url;
    public String effect_url;
    public UploadUrlHeaderEntity headers = new UploadUrlHeaderEntity();
    public UploadUrlFormEntity formModel = new UploadUrlFormEntity();
    public String fileLocalPath;
}
