package com.quavatro.cyvozo.business.commercial.gain.model;

public class Result2 {
    public int code;
    public String message;

    public Result2(int code,String message) {
        this.code = code;
        this.message = message;
    }
}
