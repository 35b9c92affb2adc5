/*
 * Hashes bytes with the platform's MD5 digest and passes the 16-byte result to Hex, so the output
 * is always 32 characters; bytesToHexString runs only the hex step, without hashing.
 */
package com.quavatro.cyvozo.tracker.model;

import com.quavatro.cyvozo.tracker.utils.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex.
 */
public final class TrackerMd5Utils {
    private TrackerMd5Utils() {
    }

    /** MD5 of data as 32 lowercase hex characters ("" for null). */
    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            return Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this should not happen; it is rethrown
            // unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static String bytesToHexString(byte[] data) {
        return Hex.encodeHexString(data);
    }
}
