package com.quavatro.cyvozo.business.imchat.model2;

/**
 * Carries one int code in a public mutable field set by the constructor.
 */
public class CodeHolder {
    public int code;

    public CodeHolder(int code) {
        this.code = code;
    }
}
