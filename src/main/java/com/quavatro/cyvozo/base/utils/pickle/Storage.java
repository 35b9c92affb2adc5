package com.quavatro.cyvozo.base.utils.pickle;

/**
 * Where the encrypted entries live.
 */
public interface Storage {
    boolean save(String key, String data) throws Exception;

    String load(String key) throws Exception;

    boolean contains(String key);
}
