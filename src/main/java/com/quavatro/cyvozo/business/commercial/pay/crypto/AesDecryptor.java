/*
 * Decrypts Base64 text using AES in CBC mode with PKCS5 padding and a fixed built-in key and IV,
 * then returns the plaintext as UTF-8.
 */
package com.quavatro.cyvozo.business.commercial.pay.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    /**
     * 密钥
     */
    private static final String PASSWORD = "YOUR_AES_KEY_16B";
    /**
     * 向量
     */
    private static final String VECTOR = "YOUR_AES_IV_16BY";

    /**
     * 解密
     */
    public static String decrypt(String code) {
        // Any failure, such as invalid Base64 or bad padding, is printed and returns null, so
        // callers must check for null.
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec(PASSWORD.getBytes("ASCII"), "AES");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(VECTOR.getBytes()));
            byte[] decryptedData = cipher.doFinal(Base64.decode(code, Base64.DEFAULT));
            return new String(decryptedData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
