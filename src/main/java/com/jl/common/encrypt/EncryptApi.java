package com.jl.common.encrypt;

import android.content.Context;
import android.text.TextUtils;

/**
 * AES/CBC with the key and iv the SDK was set up with (setKey). Without a key the content passes
 * unchanged.
 */
public final class EncryptApi {
    private static volatile String key;
    private static volatile String iv;

    private EncryptApi() {
    }

    /**
     * key must be 16, 24 or 32 bytes and iv 16 bytes (UTF-8).
     */
    public static void setKey(String key, String iv) {
        EncryptApi.key = key;
        EncryptApi.iv = iv;
    }

    public static String aesEncrypt(Context context, String content) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
            return content;
        }
        return AES.encrypt(content, key, iv);
    }

    public static String aesDecrypt(Context context, String content) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
            return content;
        }
        return AES.decrypt(content, key, iv);
    }
}
