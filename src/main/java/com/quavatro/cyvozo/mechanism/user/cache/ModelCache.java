package com.quavatro.cyvozo.mechanism.user.cache;

/**
 * A model kept across restarts.
 */
public interface ModelCache<T> {

    /**
     * The saved model, or null.
     */
    T load();

    void save(T model);
}
