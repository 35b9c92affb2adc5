/*
 * Holds an error code and a message; isSuccess is true only when the code is 0.
 */
package com.quavatro.cyvozo.business.audio.club.msg;

public class SioMessage {
    public int errorCode;
    public String msg;

    public SioMessage(int errorCode, String msg) {
        this.msg = msg;
        this.errorCode = errorCode;
    }

    public SioMessage(){

    }

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
