package com.quavatro.cyvozo.mechanism.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.quavatro.cyvozo.mechanism.image2.ImageFileUtils;

/**
 * Saving pictures to the photo album, see {@link ImageFileUtils}.
 */
public class FileUtil {

    /**
     * The camera folder of the photo album, or null when there is no usable storage.
     */
    public static String getAlbumDir() {
        return ImageFileUtils.getCameraDir();
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, boolean recycle) {
        return ImageFileUtils.saveBitmap(bitmap, path, format, recycle);
    }

    /**
     * Tells the media scanner about a new picture, so the album shows it.
     */
    public static void scanFile(Context context, String path) {
        ImageFileUtils.sendScanBroadcast(context, path);
    }
}
