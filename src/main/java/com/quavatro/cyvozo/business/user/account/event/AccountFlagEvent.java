/*
 * Event object that carries one enabled flag, set by its constructor and publicly writable
 * afterwards.
 */
package com.quavatro.cyvozo.business.user.account.event;

public class AccountFlagEvent {
    public boolean enabled;

    public AccountFlagEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
