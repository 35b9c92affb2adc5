/*
 * Computes a file's MD5 by streaming it through a MessageDigest in 4096-byte chunks, and can
 * render the digest as a hex string. Any failure becomes null, which toHexString passes straight
 * through.
 */
package com.quavatro.cyvozo.log.upload.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5Util {
    public static byte[] fileMd5(File file) {
        BufferedInputStream in = null;
        try {
            byte[] buffer = new byte[4096];
            in = new BufferedInputStream(new FileInputStream(file), 4096);
            return updateDigest(buffer, MessageDigest.getInstance("md5"), in).digest();
        } catch (Exception ignored) {
            Log.e("IKLog", "获取大文件的md5出错");
            return null;
        } finally {
            StreamUtil.closeQuietly(in);
        }
    }

    public static String toHexString(byte[] digest) {
        if (digest == null) {
            return null;
        }
        return HexUtil.toHex(digest);
    }

    // Feeds the whole stream into the digest in 4096-byte chunks.
    private static MessageDigest updateDigest(byte[] buffer, MessageDigest digest, InputStream input) throws IOException {
        int read = input.read(buffer, 0, 4096);
        // read returns -1 only at end of stream, so an empty file leaves the digest untouched and
        // yields the MD5 of zero bytes.
        while (read > -1) {
            digest.update(buffer, 0, read);
            read = input.read(buffer, 0, 4096);
        }
        return digest;
    }
}
