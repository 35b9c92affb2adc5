/*
 * XORs bytes against a repeating text key into a new array, so applying the same key again
 * restores the input.
 */
package com.quavatro.cyvozo.business.room.util;

/**
 * 数据异或运算.
 */
public class XorUtil {

    public static byte[] xor(byte[] src,String key) {
        if (src == null || key == null || src.length == 0 || key.length() == 0)
            return null;

        byte[] result = new byte[src.length];

        try {
            char[] abc_arr = key.toCharArray();
            int abc_len = abc_arr.length;
            int len = src.length;
            int i = 0;
            for (; i < len; i++) {
                // The key repeats: with 5 bytes and a 3-char key, key indices 0, 1, 2, 0, 1 are
                // used, and only each char's low 8 bits survive the byte cast.
                int j = i % abc_len;
                byte tmp1 = src[i];
                int tmp2 = (int) (abc_arr[j]);

                tmp1 = (byte) (tmp1 ^ tmp2);

                result[i] = tmp1;
            }

            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
