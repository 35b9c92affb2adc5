package com.quavatro.cyvozo.log.upload.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * One file in an upload-token request: type, size, MD5 (Base64) and task id.
 */
public class ReqUploadUrlParamEntity implements ProguardKeep {
    public String type;
    public long length;
    public String md5;
    public String task;
}
