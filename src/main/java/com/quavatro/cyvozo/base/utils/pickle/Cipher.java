package com.quavatro.cyvozo.base.utils.pickle;

/**
 * Encrypts stored text; the key of the entry takes part, so a value only decrypts under its own key.
 */
public interface Cipher {
    String encrypt(String key, String data) throws Exception;

    String decrypt(String key, String data) throws Exception;
}
