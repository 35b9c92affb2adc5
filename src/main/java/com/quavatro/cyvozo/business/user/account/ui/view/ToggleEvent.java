/*
 * Immutable event carrying one boolean flag; UserSettingView posts it with true during logout.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

public class ToggleEvent {

    private final boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
