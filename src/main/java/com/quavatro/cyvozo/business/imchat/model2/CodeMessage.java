package com.quavatro.cyvozo.business.imchat.model2;

/**
 * Pairs an int code with a String message in public mutable fields set by the constructor.
 */
public class CodeMessage {
    public int code;
    public String message;

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
