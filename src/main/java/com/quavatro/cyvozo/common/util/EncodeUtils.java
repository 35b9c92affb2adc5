/*
 * Hashes a string's bytes with HashUtils.digest, giving "" for a null or empty input and null when
 * the digest throws.
 */
package com.quavatro.cyvozo.common.util;

import com.quavatro.cyvozo.base.utils.codec.HashUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

/**
 * 编码工具
 */
public class EncodeUtils {

    /**
     * 对字符串编码，空串返回""
     */
    public static String encode(String password) {
        if (StringUtils.isEmpty(password)) {
            return "";
        }
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return encodeBytes(password.getBytes());
    }

    public static String encodeBytes(byte[] bytes) {
        try {
            return HashUtils.digest(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
