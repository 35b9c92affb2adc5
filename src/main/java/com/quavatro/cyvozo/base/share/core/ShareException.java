package com.quavatro.cyvozo.base.share.core;

/**
 * A share that cannot go ahead; code is the status reported to the ShareListener (-236 when none is given).
 */
public class ShareException extends RuntimeException {
    public static final int DEFAULT_CODE = -236;

    private final int code;

    public ShareException(String message) {
        this(message, DEFAULT_CODE);
    }

    public ShareException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
