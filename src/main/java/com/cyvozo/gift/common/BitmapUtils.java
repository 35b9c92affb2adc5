/*
 * Static bitmap helpers for scaling, validity checks, reading a bitmap from a drawable resource,
 * and two loaders. loadBitmap fetches a decoded image through Fresco's pipeline and hands it, or
 * null, to a callback along with the caller's request id. loadRoundedAvatar returns a deferred
 * Observable: on the io scheduler it downloads a 100 by 100 sized avatar, falls back to a
 * placeholder drawable, and masks the result with toRoundedCorners.
 */
package com.cyvozo.gift.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvozo.gift.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.mechanism.image2.BitmapLoader;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;

import java.util.concurrent.Callable;

import rx.functions.Func0;
import rx.Observable;
import rx.schedulers.Schedulers;

public class BitmapUtils {
    public static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * 图片按照比例大小压缩
     *
     * @param origin 原图
     * @param newWidth 新图的宽
     * @param newHeight 新图的高
     * @return new Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        Matrix matrix = new Matrix();
        // The x and y factors are separate, so the aspect ratio is not kept: a 200x100 origin
        // scaled to 50x50 uses 0.25 and 0.5. The final true enables bilinear filtering.
        matrix.postScale((float) newWidth / origin.getWidth(), (float) newHeight / origin.getHeight());
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }

    /**
     * bitmap有效
     */
    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * 从资源获取Bitmap(仅限于图片)
     */
    public static Bitmap getDrawableBitmap(Context context, int resId) {
        // The cast holds only for resources that inflate to a BitmapDrawable; vector or shape
        // drawables throw ClassCastException here.
        return ((BitmapDrawable) ContextCompat.getDrawable(context, resId)).getBitmap();
    }

    /**
     * 加载bitmap
     */
    public static void loadBitmap(String url, final int requestId, final BitmapLoadCallback callback) {

        // A null or empty URL reports null at once, on the caller's thread, with the same request
        // id.
        if (TextUtils.isEmpty(url)) {
            callback.onBitmapLoaded(requestId, null);
            return;
        }

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .build();

        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, ContextUtils.getAppContext());

        // CallerThreadExecutor runs these callbacks on whichever pipeline thread delivers the
        // result, so the callback may run off the main thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // A null or recycled result produces no callback at all; only a fetch failure
                // reports null.
                if (isValidBitmap(bitmap)) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    callback.onBitmapLoaded(requestId, bitmap);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // A failure still reports the request id, so the caller can tell which request
                // ended.
                callback.onBitmapLoaded(requestId, null);
            }

        }, CallerThreadExecutor.getInstance());
    }

    /**
     * 加载圆角Avatar
     */
    public static synchronized Observable<Bitmap> loadRoundedAvatar(String url) {
        // The synchronized modifier covers only the building of the Observable. Nothing is
        // downloaded until someone subscribes, and then the work runs on the io scheduler outside
        // this lock.
        final String avatarUrl = ImageUrlBuilder.getSizedUrl(url, 100, 100);
        // call() delegates to loadAvatar, and its Bitmap becomes the single item the Observable
        // emits.
        return Observable.fromCallable((Callable) new Func0() {
            @Override
            public Object call() {
                return loadAvatar();
            }

            public Bitmap loadAvatar() {
                Bitmap bitmap = BitmapLoader.downloadBitmap(avatarUrl);
                // A missing or recycled download falls back to the placeholder resource, so a
                // failed download still yields a rounded placeholder.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapUtils.getDrawableBitmap(ContextUtils.getAppContext(), R.drawable.user_avatar_circle_place_holder);
                }
                // The corner radius is 25dp, converted to pixels by DensityUtil for the current
                // screen density.
                return toRoundedCorners(bitmap, DensityUtil.dp2px(ContextUtils.getAppContext(), 25.0F));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Draws the source into a new ARGB_8888 bitmap of the same size. An opaque rounded rectangle
     * is painted first, then the bitmap is drawn with SRC_IN, so only pixels over that rectangle
     * survive and the corners stay transparent.
     */
    private static Bitmap toRoundedCorners(Bitmap bitmap, float roundPx) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas, which smooths the
        // curved edge.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        // The mask colour only has to be opaque, because SRC_IN keeps the source bitmap's colours
        // and takes only the destination's alpha.
        final int color = 0xff424242;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        paint.setColor(color);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // draw bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source and destination rects are both the full bitmap, so it is drawn 1:1 with no
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Receives the request id passed to loadBitmap, with the bitmap, or null for an empty URL or a
     * failed fetch.
     */
    public interface BitmapLoadCallback {
        void onBitmapLoaded(int requestId, Bitmap bitmap);
    }
}
