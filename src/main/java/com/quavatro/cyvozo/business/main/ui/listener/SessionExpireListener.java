/*
 * Callback a view implements to react when its login session expires.
 */
package com.quavatro.cyvozo.business.main.ui.listener;

public interface SessionExpireListener {
    void onSessionExpired();
}
