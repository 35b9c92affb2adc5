/*
 * Process-wide on/off flag, false until set. getInstance returns the holder's lazily created
 * instance while the static INSTANCE field is null.
 */
package com.quavatro.cyvozo.business.room.ui;

public class PropertyFlag {
    private static class InstanceHolder {
        private static final PropertyFlag INSTANCE = new PropertyFlag();
    }

    private PropertyFlag() {

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled = false;

    private static PropertyFlag INSTANCE;

    public static PropertyFlag getInstance() {
        return INSTANCE == null ? InstanceHolder.INSTANCE : INSTANCE;
    }


}
