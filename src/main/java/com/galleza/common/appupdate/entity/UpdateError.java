/*
 * Value object of a numeric code, a short message and a detail, built by UpdateCheck and passed to
 * the config's UpdateErrorCallback.
 */
package com.galleza.common.appupdate.entity;

/**
 * A failed or empty update check, or a failed download.
 */
public class UpdateError {
    /**
     * The 2xxx codes belong to the version check, 4000 to the APK download.
     */
    public static final int CHECK_NET_REQUEST = 2000;
    public static final int CHECK_NO_SERVICE = 2001;
    public static final int CHECK_NO_NEW_VERSION = 2004;
    public static final int CHECK_PARSE = 2006;
    public static final int CHECK_IGNORED_VERSION = 2007;
    public static final int DOWNLOAD_FAILED = 4000;

    private final int code;
    private final String message;
    private final String detailMsg;

    public UpdateError(int code, String message, String detailMsg) {
        this.code = code;
        this.message = message;
        this.detailMsg = detailMsg;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetailMsg() {
        return detailMsg;
    }
}
