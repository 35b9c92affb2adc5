package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted on the EventBus when the network connection changes; enabled while a network is available.
 */
public class Toggle {
    private final boolean enabled;

    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
