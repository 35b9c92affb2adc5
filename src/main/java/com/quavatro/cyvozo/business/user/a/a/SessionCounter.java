/*
 * Eagerly created singleton holding a count that starts at 0; no method in this class changes it,
 * so getCount returns that initial field value.
 */
package com.quavatro.cyvozo.business.user.a.a;

public class SessionCounter {
    private static final SessionCounter instance = new SessionCounter();
    private int count = 0;

    private SessionCounter() {

    }

    public static SessionCounter getInstance() {
        return instance;
    }

    public int getCount() {
        return count;
    }
}
