/*
 * Numbers the kinds of push events, from notification click (1) to error (5), through the public
 * code field.
 */
package com.quavatro.cyvozo.push.model;

import java.io.Serializable;

public enum PushEventType implements Serializable {


    NOTIFY_CLICK(1), NOTIFY_ARRIVED(2), PASSTHROUGH(3), RECEIVER_TOKEN(4), ERROR(5);

    public final int code;

    PushEventType(int code) {
        this.code = code;
    }

}
