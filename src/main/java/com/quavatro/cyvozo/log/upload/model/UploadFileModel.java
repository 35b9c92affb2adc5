package com.quavatro.cyvozo.log.upload.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * A file being uploaded: local path, type, size, task id, digests, the URL it goes to, and its state
 * (0 uploading, 2 done, 3 failed).
 */
public class UploadFileModel implements ProguardKeep {
    public String filePath;
    public String type;
    public long length;
    public String task;
    /** MD5 of the file, hex. */
    public String realMd5;
    /** MD5 of the file, Base64. */
    public String base64;
    public UploadUrlEntity uploadUrlEntity;
    public int uploadState;
}
