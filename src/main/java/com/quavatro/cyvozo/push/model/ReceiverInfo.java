/*
 * Mutable carrier for one push result. The channel is fixed when it is built, while message, token
 * and errorCode are public fields filled in afterwards and printed by toString.
 */
package com.quavatro.cyvozo.push.model;

import java.io.Serializable;

public class ReceiverInfo implements Serializable {


    public String message;


    public InkePushType pushType;


    public String token;


    /**
     * Stays 0 unless set.
     */
    public long errorCode;

    public ReceiverInfo(InkePushType pushType) {
        this.pushType = pushType;
    }

    @Override
    public String toString() {
        return "ReceiverInfo{" +
                "message='" + message + '\'' +
                ", pushType='" + pushType + '\'' +
                ", token='" + token + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
