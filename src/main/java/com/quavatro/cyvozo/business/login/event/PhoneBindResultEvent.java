/*
 * Event object carrying a phone-bind result as a numeric status and a message, both set by its
 * constructor.
 */
package com.quavatro.cyvozo.business.login.event;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class PhoneBindResultEvent implements ProguardKeep {
    public String msg;
    public int status;

    public PhoneBindResultEvent(int sts, String message) {
        this.status = sts;
        this.msg = message;
    }
}
