package com.quavatro.cyvozo.business.user.blacklist.model;

/**
 * The type Black list changed event.
 */
public class BlackListChangedEvent {
    /**
     * The Removed.
     */
    boolean removed;

    /**
     * Is removed boolean.
     *
     * @return the boolean
     */
    public boolean isRemoved() {
        // Defaults to false. The field is package-private, so only classes in this package can set
        // it.
        return removed;
    }
}
