package com.wellara.chorus.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

import java.io.IOException;

/**
 * Bitmap helpers for decoding, rotating and fetching pictures.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /**
     * Rotation in degrees that the EXIF orientation of a JPEG file asks for; 0 when it has none or
     * cannot be read.
     */
    public static int getRotationDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * A new bitmap turned clockwise by degree; the source is returned when that fails.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * The largest power of two that keeps both sides at least the wanted size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    public interface BitmapCallback {
        /**
         * bitmap is null when the fetch failed.
         */
        void onBitmapLoaded(int id, Bitmap bitmap);
    }

    /**
     * Hands a fetched bitmap to a callback as a copy, since the pipeline recycles its own after
     * delivery.
     */
    public static class BitmapSubscriber extends BaseBitmapDataSubscriber {
        private final BitmapCallback callback;
        private final int id;

        public BitmapSubscriber(BitmapCallback callback, int id) {
            this.callback = callback;
            this.id = id;
        }

        @Override
        protected void onNewResultImpl(Bitmap bitmap) {
            Bitmap copy = isValid(bitmap) ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
            callback.onBitmapLoaded(id, copy);
        }

        @Override
        protected void onFailureImpl(DataSource dataSource) {
            callback.onBitmapLoaded(id, null);
        }
    }
}
