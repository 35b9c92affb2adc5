/*
 * Symmetric AES helpers: encrypt turns UTF-8 text into Base64 ciphertext using CBC mode with PKCS5
 * padding, and decrypt reverses that with the same key and IV strings. The key and IV are used as
 * the raw UTF-8 bytes of the strings given, with no derivation. Both methods return an empty
 * string for empty input and for any cryptographic failure, so callers cannot tell a failure from
 * empty content except through the error log.
 */
package com.jl.common.encrypt;

import android.text.TextUtils;

import com.jl.common.consent.ToolsConsent;
import com.jl.common.tools.DecodeUtils;
import com.jl.common.tools.Logger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>Description: AES对称加密工具类</p>
 */
public final class AES {

    /**
     * Private constructor, so only the static helpers can be used.
     */
    private AES() {
    }

    /*
     * AES加密
     */
    protected static String encrypt(String content, String key, String iv) {
        // TextUtils.isEmpty also covers null, so null content returns "" before the key or IV is
        // touched.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // 算法参数
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(ToolsConsent.UTF_8));
        // 设置密钥
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(ToolsConsent.UTF_8), "AES");
        // The key must encode to 16, 24 or 32 bytes and the IV to 16 bytes; other lengths raise
        // exceptions that are caught below. A null key or IV fails earlier, outside this try.
        try {
            // 获取cipher对象
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // 初始化加密器,否则无法加密
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            // 得到加密内容的字符串
            return DecodeUtils.base64EncodeToString(cipher.doFinal(content.getBytes(ToolsConsent.UTF_8)));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException e) {
            // Every caught failure is logged and mapped to "" rather than rethrown.
            Logger.error("JL_SDK_EXCEPTION", "AES encrypt exception", e);
            return "";
        }
    }

    /*
     * AES解密
     */
    protected static String decrypt(String content, String key, String iv) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // 算法参数
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(ToolsConsent.UTF_8));
        // 设置密钥
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(ToolsConsent.UTF_8), "AES");
        // A wrong key or IV, or corrupted Base64 input, usually surfaces as BadPaddingException
        // during doFinal.
        try {
            // 获取cipher对象
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // 初始化解密器,否则无法解密
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            // base64解码
            byte[] encryptedData = DecodeUtils.base64Decoding(content);
            // 得到解密后的字节
            byte[] decryptBytes = cipher.doFinal(encryptedData);
            // Decodes with the platform default charset, which is UTF-8 on Android, matching the
            // UTF-8 used by encrypt.
            return new String(decryptBytes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException e) {
            Logger.error("JL_SDK_EXCEPTION", "AES decrypt exception", e);
            return "";
        }
    }
}
