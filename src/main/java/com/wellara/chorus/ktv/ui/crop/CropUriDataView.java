/*
 * Crop view fed from a content Uri. setData stores the Uri, and loadImage, which must be called
 * after it, decodes a downsampled bitmap sized to the screen. The bitmap is rotated by the degree
 * ImageUtils reports for the Uri path and then handed to the CropImageView. If decoding yields
 * null or an exception leaves no bitmap, a toast is shown and the crop view gets no new image.
 */
package com.wellara.chorus.ktv.ui.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.ktv.ui.crop.cropimage.BitmapWrapper;
import com.wellara.chorus.utils.image.ImageUtils;
import com.wellara.chorus.utils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;

public class CropUriDataView extends CropBaseView {

    private Uri uri;

    public CropUriDataView(Context context) {
        super(context);

    }

    public void setData(Uri uri) {
        this.uri = uri;
    }

    public final void loadImage() {
        int targetWidth = getResources().getDisplayMetrics().widthPixels;
        int targetHeight = getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = null;
        try {
            int degree = ImageUtils.getRotationDegree(uri.getPath());
            // For 90 or 270 degrees the target size is swapped, so sampling is measured against
            // the stored orientation. For example, a 1080x1920 screen becomes 1920x1080.
            if (degree % 360 == 90 || degree % 360 == 270) {
                int tmp = targetWidth;
                targetWidth = targetHeight;
                targetHeight = tmp;
            }

            bitmap = decodeSampledBitmap(uri, targetWidth, targetHeight);
            if (degree % 360 != 0)
                bitmap = ImageUtils.rotate(bitmap, degree);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (bitmap == null) {
            ToastUtils.show("内容不存在");
            return;
        }
        cropImageView.setImage(new BitmapWrapper(bitmap), true);
    }

    private Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
        final int DEFAULT_BUFFER_SIZE = 16 * 1024;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            ContentResolver cr = getContext().getContentResolver();
            // First decode with inJustDecodeBounds=true to check dimensions
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds-only decode consumes the first one.
            // Each try-with-resources block closes its own stream.
            try (BufferedInputStream in = new BufferedInputStream(cr.openInputStream(uri), DEFAULT_BUFFER_SIZE)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Calculate inSampleSize
            options.inJustDecodeBounds = false;
            // The sample size is computed from the bounds read by the first decode together with
            // the requested target size.
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
            // Decode bitmap with inSampleSize set
            try (BufferedInputStream in = new BufferedInputStream(cr.openInputStream(uri), DEFAULT_BUFFER_SIZE)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Error e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Null is returned after any exception or error, including OutOfMemoryError. loadImage
        // treats null as missing content.
        return null;
    }
}
