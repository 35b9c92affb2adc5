/*
 * Static helpers for Android bitmaps: decoding from resources and files, scaling, rotating,
 * cropping, and writing PNG or JPEG files or bytes. They also read EXIF rotation, snapshot a View
 * and load remote images through Fresco's image pipeline. The decoding helpers catch I/O failures
 * and OutOfMemoryError and return null rather than throwing. compressImage chains
 * readExifRotation, scaleImageFile, decodeFile and rotateBitmap to shrink a photo and build its
 * EXIF rotation into the pixels. loadBitmapResized keeps a disk cache under the StorageDirs image
 * directory, read with decodeFile and written with saveBitmapDefault.
 */
package com.quavatro.cyvozo.mechanism.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.FileUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * 获取资源目录文件.
     *
     * @param resId 资源ID.
     * @return Bitmap.
     */
    public static Bitmap decodeResource(Context context, int resId) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // ARGB_8888 keeps alpha at 4 bytes per pixel.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        InputStream is = null;
        try {

            is = context.getResources().openRawResource(resId);
            bitmap = BitmapFactory.decodeStream(is, null, opts);

        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 获取资源目录文件.
     *
     * @param resId   资源ID.
     * @param width   宽度.
     * @param height  高度.
     * @return Drawable.
     */
    public static BitmapDrawable decodeResourceScaled(Context context, int resId,
                                                      int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 drops alpha and uses 2 bytes per pixel, half of ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        InputStream is = null;

        try {
            is = context.getResources().openRawResource(resId);
            bitmap = BitmapFactory.decodeStream(is, null, opts);

        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The bitmap is stretched to exactly width by height and the aspect ratio is not kept. If
        // decoding failed, the drawable wraps a null bitmap.
        bitmap = bitmap != null ? scaleBitmap(bitmap, width, height) : null;

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

        return drawable;
    }

    /**
     * 资源文件转图片.
     *
     * @param context 上下文.
     * @param resId   资源ID.
     * @param width   宽度.
     * @param height  高度.
     * @return Bitmap.
     */
    public static Bitmap getResourceBitmap(Context context, int resId, int width, int height) {
        BitmapDrawable drawable = decodeResourceScaled(context, resId, width, height);
        // The drawable is never null, but its bitmap is null when decoding failed.
        return drawable.getBitmap();
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int toW, int toH) {

        float w = bitmap.getWidth();
        float h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // The x and y factors are independent; for example 200x100 to 100x100 gives 0.5 and 1.0, a
        // horizontal squeeze, and filter true smooths the result.
        matrix.postScale(toW / w, toH / h);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 根据图片filePath获取bitmap.
     *
     * @param filePath 文件路径.
     * @return Bitmap.
     */
    public static Bitmap decodeFile(String filePath) {
        // A null or empty path returns null without touching the file system.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File f = new File(filePath);
        return decodeFile(f);
    }

    /**
     * 根据图片文件获取bitmap.
     *
     * @param f 文件.
     * @return Bitmap.
     */
    public static Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        FileInputStream is = null;


        try {
            // A missing file returns null, and the finally block runs with a null stream.
            if (!f.exists()) {
                return null;
            }
            is = new FileInputStream(f);

            // decodeStream returns null for data it cannot decode, so null here also means an
            // unreadable image.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 保持图片到指定位置.
     *
     * @param file 文件.
     * @param bmp  Bitmap.
     */
    public synchronized static void saveBitmapDefault(File file, Bitmap bmp) {
        // saveBitmapDefault and saveBitmap are synchronized static methods and share the class
        // lock, so file writes from different threads run one at a time.
        saveBitmap(file, bmp, true);
    }

    /**
     * 将获取到的Bitmap对象保存成一个图片文件.
     *
     * @param file 文件.
     * @param bmp  Bitmap.
     */
    public synchronized static void saveBitmap(File file, Bitmap bmp, boolean doCompress) {
        // A null or recycled bitmap writes nothing and leaves any existing file alone.
        if (!isValid(bmp)) {
            return;
        }

        FileOutputStream fOut = null;
        // doCompress only decides whether an existing file is deleted first. The output is always
        // PNG, which is lossless and ignores the quality of 100.
        if (doCompress) {
            if (file.exists()) {
                deleteFile(file);
            }
        }
        try {
            fOut = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            fOut.flush();
            fOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            // Every failure path deletes the file, so no half-written image stays at that path.
            deleteFile(file);
        } catch (IOException ex) {
            ex.printStackTrace();
            CrashReport.postCatchedException(ex);
            deleteFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            deleteFile(file);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            deleteFile(file);
        } finally {
            // This close covers the paths where an exception struck before the close inside the
            // try.
            IoUtils.closeQuietly(fOut);
        }
    }


    /**
     * 将获取到的Bitmap对象保存成一个图片文件.
     *
     * @param targetPath 文件路径.
     * @param bitmap     Bitmap.
     */
    public static void saveBitmap(String targetPath, Bitmap bitmap) {

        if (!isValid(bitmap)) {
            return;
        }
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }
        File file = new File(targetPath);
        // Goes through saveBitmapDefault, so an existing file is deleted before writing.
        saveBitmapDefault(file, bitmap);
    }

    private static void deleteFile(File file) {
        file.delete();
    }

    /**
     * 检测是否有效.
     *
     * @param bitmap 图片Bitmap.
     * @return 是否有效.
     */
    public static boolean isValid(Bitmap bitmap) {
        // A recycled bitmap counts as invalid because its pixels can no longer be used.
        return bitmap != null && !bitmap.isRecycled() ? true : false;
    }

    /**
     * 图像加载回调
     */
    public interface BitmapCallback {
        void onResult(Bitmap bitmap, String uri);
    }

    /** 裁剪成正方形.*/
    @Deprecated
    public static Bitmap cropToSquare(Context cxt, Bitmap bitmap) {
        Bitmap square = null;

        if (!isValid(bitmap)) {
            // An invalid input gives the launcher icon decoded from resources instead.
            return decodeResource(cxt, R.drawable.ic_launcher);
        }

        try {
            // This is a centered crop to the height: 400x300 gives x = 50 and a 300x300 square.
            // When the height exceeds the width, x is negative, createBitmap throws, and the catch
            // returns the original bitmap.
            square = Bitmap.createBitmap(bitmap,
                    (bitmap.getWidth() - bitmap.getHeight()) / 2, 0,
                    bitmap.getHeight(), bitmap.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            square = bitmap;
        }

        return square;
    }

    public static void loadBitmap(final String url, final BitmapCallback callback) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL gets its null result synchronously, on the caller's thread.
            callback.onResult(null, url);
            return;
        }

        ImageRequest req = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();

        DataSource<CloseableReference<CloseableImage>> ds = imagePipeline.fetchDecodedImage(req, ContextUtils.getAppContext());
        ds.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // An invalid result fires no callback at all. Results are delivered through
                // UiThreadImmediateExecutorService, so the callback runs on the UI thread.
                if (BitmapUtils.isValid(bitmap)) {
                    Bitmap clone = Bitmap.createBitmap(bitmap);
                    callback.onResult(clone, url);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                callback.onResult(null, url);
            }
        }, UiThreadImmediateExecutorService.getInstance());

    }

    public static void loadBitmapResized(final String url, int reqWidth, int reqHeight, final BitmapCallback callback) {
        // Negative sizes are rejected, but zero passes through to ResizeOptions.
        if (TextUtils.isEmpty(url) || reqWidth < 0 || reqHeight < 0) {
            callback.onResult(null, url);
            return;
        }

        // The cache file name is the decimal string of url.hashCode(), appended straight to the
        // image directory path, so the same URL maps to the same file on every call.
        final String fileName = String.valueOf(url.hashCode());
        final File cacheFile = new File(StorageDirs.getNewImageDir() + fileName);
        if (cacheFile.exists()) {
            AppLogger.log("getBitmapFromUrl:文件已经存在" + cacheFile.getAbsolutePath());
            // A cache hit returns synchronously without Fresco, giving the saved bitmap as it was
            // stored, with no new resize.
            Bitmap bitmap = decodeFile(cacheFile);
            //缓存解码失败时，重新请求图片。
            if (isValid(bitmap)) {
                callback.onResult(bitmap, url);
                return;
            }
        }

        ImageRequest req = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(reqWidth, reqHeight))
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> ds = imagePipeline.fetchDecodedImage(req, ContextUtils.getAppContext());
        ds.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                if (BitmapUtils.isValid(bitmap)) {
                    Bitmap clone = Bitmap.createBitmap(bitmap);
                    callback.onResult(clone, url);
                    // The callback fires before the cache write, and CallerThreadExecutor runs
                    // both on the thread that delivers the result.
                    saveBitmapDefault(cacheFile, clone);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                callback.onResult(null, url);
            }
        }, CallerThreadExecutor.getInstance());
    }

    public static int[] getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, with no pixel memory, and a failed decode leaves both sizes
        // at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int[] size = {options.outWidth, options.outHeight};
        return size;
    }

    public static void compressImage(String sourceFile, String destFile) {


        long t_00 = System.currentTimeMillis();
        int degrees = readExifRotation(sourceFile);
        String tmpFile = destFile;
        boolean isSuccess = false;
        // With a rotation, the scaled image goes to a side file named destFile plus "_cmp" and the
        // rotated result goes to destFile. With none, scaleImageFile writes destFile directly.
        if (degrees != 0) {
            tmpFile = tmpFile + "_cmp";
        }
        scaleImageFile(sourceFile, tmpFile);

        if (degrees == 0) {
            return;
        }

        long t_0 = System.currentTimeMillis();
        Bitmap bitmap = BitmapUtils.decodeFile(tmpFile);
        Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, degrees);
        // The unrotated bitmap is freed as soon as the rotated copy exists.
        if (bitmap != null) {
            bitmap.recycle();
        }

        if (rotated != null) {
            try {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(destFile);
                    // The output is JPEG at quality 90, and the side file is deleted only after
                    // this write.
                    rotated.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    isSuccess = true;
                    new File(tmpFile).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    rotated.recycle();
                    IoUtils.closeQuietly(fos);
                }

            } finally {
                rotated.recycle();
            }
        }
        if (!isSuccess) {
            // If rotating or writing did not succeed, the scaled but unrotated side file is
            // renamed to destFile, so an output still exists.
            FileUtils.rename(tmpFile, destFile);
        }

    }

    public static void scaleImageFile(final String src, final String dest) {
        long fileSize = FileUtils.getFileSize(src);
        // Files up to 100 KB (102400 bytes) are copied unchanged.
        if (fileSize <= 100 * 1024) {
            FileUtils.copyFile(src, dest);
            return;
        }
        int[] xy = BitmapUtils.getImageSize(src);
        int exifDegrees = BitmapUtils.readExifRotation(src);

        float x = xy[0];
        float y = xy[1];
        float maxX = 1920;
        float maxY = y < 1920 ? y : 1920;
        float limitX = x < 1080 ? x : 1080;
        float scale = 1.0f;
        // EXIF 90 or 270 means the stored pixels are sideways, so the limits become 1920 wide by
        // 1080 high. Otherwise they are min(x, 1080) wide by min(y, 1920) high.
        if (exifDegrees == 90 || exifDegrees == 270) {// 旋转
            maxY = 1080;
        } else {
            maxX = limitX;
        }
        // For images longer than 1:2, a wide image taller than 960 scales its height to 960.
        // Otherwise an image wider than 540 scales its width to 540, so 1000x3000 gets a scale of
        // about 1.85 and becomes 540x1620.
        if (x / y > 2.0f || y / x > 2.0f) { //宽或高超过1：2
            if (x / y > 2.0f && y > 960) {
                scale = y / 960f;
            } else if (x > 540) {
                scale = x / 540f;
            } else {
                scale = 1.0f;
            }
        } else {

            // For 4000x3000 without rotation, maxX is 1080 and scale is about 3.70, giving
            // 1080x810. Square images take the final branch and get a scale of 1.
            if (x > y && x > maxX) {//宽大于高的情况,按宽的上限缩放
                scale = x / maxX;
            } else if (x < y && y > maxY) {//高大于宽,按高的上限缩放
                scale = y / maxY;
            } else {
                scale = 1.0f;
            }
        }
        // A NaN from a 0/0 size, or a negative scale, is reset to 1.
        if (!(scale > 0)) {
            scale = 1.0f;
        }
        // No downscale is needed, so the source is copied as is.
        if (scale <= 1.0) {
            FileUtils.copyFile(src, dest);
            return;
        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // The int cast truncates 3.70 to 3, and the decoder rounds inSampleSize down to a power of
        // two, 2. For 4000x3000 that gives a 2000x1500 decode, which createScaledBitmap then
        // brings to the exact size.
        options.inSampleSize = (int) scale;
        Bitmap tempBitmap = BitmapFactory.decodeFile(src, options);
        if (tempBitmap == null) {
            FileUtils.copyFile(src, dest);
            return;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(tempBitmap, (int) (x / scale), (int) (y / scale), true);

        FileOutputStream fos = null;
        boolean failed = false;
        try {
            fos = new FileOutputStream(dest);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        } finally {
            tempBitmap.recycle();
            if (bitmap != null) {
                bitmap.recycle();
            }
            IoUtils.closeQuietly(fos);
        }
        if (failed) {
            // If the JPEG write failed, the source is copied over dest instead.
            FileUtils.copyFile(src, dest);
        }
    }


    // 读取图片的旋转的角度
    public static int readExifRotation(String path) {
        // A missing EXIF tag, an IOException, and the flip or transpose orientations all give 0.
        int degree = 0;
        try {
            // Read the image's EXIF (exchangeable image flie format)
            // data to retrive the image's orientation
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * 根据指定的角度旋转图片
     *
     * @return 旋转后的图片，失败时为null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        // Rotating by 90 or 270 swaps the width and height, and createBitmap shifts the result so
        // it stays within bounds.
        matrix.postRotate(degree);

        Bitmap newBitmap = null;

        try {
            // Filter false means no smoothing, which is enough for turns by whole multiples of 90.
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return newBitmap;
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The bytes are JPEG at quality 90, so any alpha is dropped.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);

        byte[] bytes = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }

        // RGB_565 has no alpha, so the white fill shows under transparent parts. The negative
        // scroll translation draws the part of the view that is currently scrolled into sight.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
}
