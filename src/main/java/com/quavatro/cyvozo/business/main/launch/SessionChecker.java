/*
 * Declares a session check that reports through AccountSessionChecker.SessionCallback.
 */
package com.quavatro.cyvozo.business.main.launch;

public interface SessionChecker {
    void check(AccountSessionChecker.SessionCallback callback);
}
