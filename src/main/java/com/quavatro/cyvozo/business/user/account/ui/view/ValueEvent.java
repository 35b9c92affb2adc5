/*
 * Immutable event that carries a single string value through its getter.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

public class ValueEvent {
    private final String value;

    public ValueEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
