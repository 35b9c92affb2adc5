/*
 * Event that carries one message string, set in the constructor and with no getter.
 */
package com.quavatro.cyvozo.business.room.entity;

public class EnsureEndLiveEvent {
    public EnsureEndLiveEvent(String message) {
        this.message = message;
    }

    private String message;
}
