package com.quavatro.cyvozo.mechanism.helper;

/**
 * Prepares tracking data for upload. The code names no cipher or key for it, so the bytes are sent as
 * they are (the upload endpoint reads plain JSON).
 */
public class DataEncryptor {

    public static byte[] encrypt(byte[] data) {
        return data;
    }
}
