/*
 * Pairs a result code with its message; the constructor sets both public fields.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

public class UploadAuthResultEvent {
    public int code;
    public String message;

    public UploadAuthResultEvent(int code,String message) {
        this.code = code;
        this.message = message;
    }
}
