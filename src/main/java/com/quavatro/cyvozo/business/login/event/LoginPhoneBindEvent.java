/*
 * Event object carrying a single login status flag, set once by its constructor.
 */
package com.quavatro.cyvozo.business.login.event;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class LoginPhoneBindEvent implements ProguardKeep {
    public boolean loginStatus = false;

    public LoginPhoneBindEvent(boolean status) {
        this.loginStatus = status;
    }
}
