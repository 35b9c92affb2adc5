/*
 * Static helpers that pick and create a log directory under one of several storage roots and ask
 * CodecRegistry about encoder and codec support. Only the Intel-encoder answer is cached, in a
 * static field; the HEVC and VP9 checks query the registry on every call.
 */
package com.ixnefen.transcoder.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ixnefen.transcoder.encoder.CodecRegistry;

import java.io.File;

public final class DeviceUtil {
    private DeviceUtil() {

    }

    private static final String TAG = "DeviceUtil";

    /**
     * Integer.MIN_VALUE means the registry has not been asked yet; otherwise 1 or 0 holds the
     * cached answer.
     */
    private static int intelEncoderCache = Integer.MIN_VALUE;

    @Deprecated
    public static String getLogDir(Context context, boolean internalDirIfPossible, String subdir) {
        // true maps to location 1 (internal files dir) and false to 3 (external storage root).
        return getLogDir(context, internalDirIfPossible ? 1 : 3, subdir);
    }

    /**
     * Unknown location codes use the external storage root, as do 1 and 2 when the context, or its
     * external files dir, is null. For example, location 2 with subdir "logs" gives "<external
     * files dir>/logs".
     */
    public static String getLogDir(Context context, int location, String subdir) {
        String logDirPath;

        switch (location) {
            // internal files dir
            case 1:
                if (context != null) {
                    logDirPath = context.getFilesDir().getAbsolutePath();
                } else {
                    logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                break;

            // app-specific external files dir
            case 2:
                if (context != null && context.getExternalFilesDir(null) != null) {
                    logDirPath = context.getExternalFilesDir(null).getAbsolutePath();
                } else {
                    logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                break;

            // external storage
            case 3:
                logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                break;

            default:
                logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        }
        if (!TextUtils.isEmpty(subdir)) {
            logDirPath += "/" + subdir;
        }
        // Missing parent directories are created too, and the path is returned whether or not
        // mkdirs succeeds.
        new File(logDirPath).mkdirs();

        return logDirPath;
    }

    public static boolean isIntelEncoder() {
        if (intelEncoderCache != Integer.MIN_VALUE) {
            return intelEncoderCache == 1;
        }
        boolean supportIntelEncoder = CodecRegistry.isIntelEncoder(1);
        intelEncoderCache = supportIntelEncoder ? 1 : 0;
        return supportIntelEncoder;
    }

    public static boolean supportHEVC() {
        return CodecRegistry.isCodecSupported(2);
    }

    public static boolean supportVP9() {
        return CodecRegistry.isCodecSupported(3);
    }
}
