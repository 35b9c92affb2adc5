package com.quavatro.cyvozo.mechanism.event;

/**
 * Asks the main screen to switch to tab code (0 home, 1 discover, 2 messages, 3 mine), optionally with
 * a sub category of that tab.
 */
public class RequestOptions {
    public int code;
    public String category;

    public RequestOptions(int code) {
        this.code = code;
    }

    public RequestOptions(int code, String category) {
        this.code = code;
        this.category = category;
    }
}
