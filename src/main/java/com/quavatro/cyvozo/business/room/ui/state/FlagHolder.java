package com.quavatro.cyvozo.business.room.ui.state;

/**
 * A simple wrapper for our flag
 */
public class FlagHolder{

    /**
     * Public and mutable, so any holder of a reference can change it.
     */
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
