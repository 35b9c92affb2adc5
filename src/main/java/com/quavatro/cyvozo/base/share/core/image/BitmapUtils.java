/*
 * Static bitmap helpers that lower JPEG quality step by step until the output fits a byte budget,
 * download and decode small images from a URL, decode a file downsampled to a requested size, and
 * write a bitmap to a randomly named JPEG file. decodeSampled first reads only the file's bounds
 * through calcSampleSize, which passes the dimensions to calcScale, and then decodes the pixels
 * with that sample size.
 */
package com.quavatro.cyvozo.base.share.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

/**
 * Description: Bitmap 工具类
 */
@Deprecated
class BitmapUtils {

    /**
     * Starts at quality 100 and lowers it by 30, 20 or 10 depending on how far the output is over
     * the target. For example, with expectSize 10000 and a first output of 120000 bytes, quality
     * drops to 70; at 60000 bytes it drops to 50; at 30000 bytes it drops to 40. The loop stops
     * once the output fits or after one encode at quality 0, so the result can still be larger
     * than expectSize.
     */
    @Deprecated
    static byte[] compressToSize(Bitmap bitmap, int expectSize, boolean recycle) {

        if (bitmap == null) return null;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        int temp = output.size();
        while (temp > expectSize) {

            if (temp > expectSize * 10) {
                quality -= 30;
            } else if (temp > expectSize * 5) {
                quality -= 20;
            } else {
                quality -= 10;
            }
            // Clamping means the last pass encodes at exactly 0, and the check below then ends the
            // loop even if the output is still too big.
            if (quality < 0) quality = 0;

            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            temp = output.size();
            if (quality == 0) break;
        }

        // Recycling happens only after the last encode, and the caller must not use the bitmap
        // afterwards.
        if (recycle) bitmap.recycle();

        final byte[] data = output.toByteArray();
        IoUtils.closeQuietly(output);
        return data;
    }

    /**
     * Reads the stream in 4096-byte chunks and returns null as soon as 50 * 1024 = 51200 bytes
     * have been buffered. Any IOException also yields null, and so does data that BitmapFactory
     * cannot decode.
     */
    @Deprecated
    static Bitmap decodeUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;

        Bitmap bmp = null;
        InputStream in = null;
        try {
            in = new URL(url).openStream(); //获得输入流

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
                // The early return still runs the finally block, so the stream is closed.
                if (buffer.size() >= 50 * 1024) {//限制图片大小小于50K
                    return null;
                }
            }
            //使用返回的图片流创建bmp
            bmp = BitmapFactory.decodeByteArray(buffer.toByteArray(), 0, buffer.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
        }
        return bmp;
    }

    static Bitmap decodeSampled(String path, float reqW, float reqH) {
        int scale = calcSampleSize(path, reqW, reqH);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = scale;
        opts.inJustDecodeBounds = false;//加载bitmap到内存里
        // RGB_565 stores two bytes per pixel and has no alpha channel, which halves memory
        // compared with ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
     * outHeight. The cast truncates the ratio, so a portrait ratio of 2.5 becomes a sample size of
     * 2.
     */
    private static int calcSampleSize(String path, float reqW, float reqH) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;//不加载bitmap到内存里

        BitmapFactory.decodeFile(path, opts);
        int outW = opts.outWidth;
        int outH = opts.outHeight;

        return (int) calcScale(reqW, reqH, outW, outH);
    }

    /**
     * For landscape sources the requested size is swapped: width is compared with reqH and height
     * with reqW, and the larger ratio is rounded with rint. For example, 4000x3000 against 600x800
     * gives 5 and 5, so the result is 5. Portrait ratios are not rounded, so 1000x2000 against
     * 600x800 gives 1.667 and 2.5, and the result is 2.5.
     */
    static double calcScale(float reqW, float reqH, float outW, float outH) {

        double scale;

        if (outW >= outH) {//横版: 按旋转后的目标尺寸比较
            float outAspectWidth = outW / reqH;
            float outAspectHeight = outH / reqW;

            if (outAspectWidth >= outAspectHeight) {
                scale = Math.rint(outAspectWidth);
            } else {
                scale = Math.rint(outAspectHeight);
            }
        } else {//竖版

            float outAspectWidth = outW / reqW; //on horizontal axis
            float outAspectHeight = outH / reqH; //on vertical axis
            if (outAspectWidth >= outAspectHeight) {
                scale = outAspectWidth;
            } else {
                scale = outAspectHeight;
            }
        }


        // A small landscape image can round to 0, for example rint(0.4); that becomes 1 so the
        // sample size is never 0.
        if (scale <= 0) scale = 1;

        return scale;
    }

    /**
     * Returns null for a null or recycled bitmap, or if the directory cannot be created. The file
     * name is a random UUID with no extension. The whole JPEG at quality 100 is built in memory
     * before it is written, and any write failure returns null.
     */
    @Deprecated
    static File saveToFile(Bitmap bmp, String dir) {
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }

        File current = new File(dir);
        if (!current.exists()) {
            if (!current.mkdirs()) {
                return null;
            }
        }

        File file = new File(current, UUID.randomUUID().toString());

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bao);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bao.writeTo(fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are flushed and closed whatever the outcome, and close errors are only
            // logged.
            try {
                bao.flush();
                bao.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }
}
