/*
 * Builds image URLs and shows images in Fresco views. Relative paths get a resolved image host put
 * in front of them. Scaling URLs wrap the original URL, percent-encoded, as the final url
 * parameter of a resolved scale endpoint, after size, mode, orientation and flag parameters.
 * loadImage gives the view a controller whose listener resizes the view's own layout params once
 * the final image's dimensions are known.
 */
package com.quavatro.cyvozo.mechanism.image2;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.logger.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageHelper {

    public static String getScaledUrl(String url, int width, int height) {
        // Differs from getThumbnailUrl only in passing scale 4 instead of 0; both use orientation
        // 0 and add cls=1.
        return buildScaledUrl(url, width, height, 4, 0, true);
    }

    public static String getScaleImageHost() {
        String host = UrlHostResolver.INSTANCE.resolveUrl("ImageScale_HOST/imageproxy2/dimgm/scaleImage?");
        return host;
    }

    public static String getThumbnailUrl(String url, int width, int height) {
        return buildScaledUrl(url, width, height, 0, 0, true);
    }

    public static String toImageUrl(String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            return imgPath;
        }

        if (!imgPath.startsWith("https://") && !imgPath.startsWith("http://")) {
            String imgBase = UrlHostResolver.INSTANCE.resolveUrl("Img2ik_HOST/");
            return imgBase + imgPath;
        } else {
            return imgPath;
        }
    }

    public static String buildScaledUrl(String url, int width, int height, int scale, int orientation, boolean addClassifyParam) {
        String imageScaleHost = getScaleImageHost();
        // With no scale host the original URL is returned unchanged and not encoded, so callers
        // still get a loadable address.
        if (TextUtils.isEmpty(imageScaleHost)) {
            return url;
        }

        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }

        StringBuilder builder = new StringBuilder(imageScaleHost);
        // Width and height are written only when both are positive; otherwise the size parameters
        // are left out entirely.
        if (width > 0 && height > 0) {
            builder.append("w=").append(width)
                    .append("&")
                    .append("h=").append(height)
                    .append("&");
        }
        builder
                .append("m=1")
                .append("&")

                .append("t=").append(scale)
                .append("&")

                .append("o=").append(orientation)
                .append("&")
                .append("c=0")
                .append("&");


        if (addClassifyParam) {
            builder.append("cls=1")
                    .append("&");
        }

        builder.append("url=").append(url);

        return builder.toString();
    }

    public static void displayImage(SimpleDraweeView display, String url, int size) {
        loadImage(display, url, size, false);
    }

    /**
     * The layout params object is fetched once and the listener later changes that same object, so
     * the view must already have layout params when this is called.
     */
    private static void loadImage(final SimpleDraweeView display, final String url, final int size, final boolean limited) {
        final ViewGroup.LayoutParams layoutParams = display.getLayoutParams();

        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                applyImageSize(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                onIntermediateImage(id, (ImageInfo) imageInfo);
            }

            public void applyImageSize(String id, ImageInfo imageInfo, Animatable anim) {
                // With no image info the view keeps its current size.
                if (imageInfo == null) {
                    return;
                }

                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();

                if (limited) {
                    // 限制宽度
                    layoutParams.width = size;
                    layoutParams.height = (int) (width * height /(float)size);
                } else {
                    // 限制高度,宽度按比例缩放
                    layoutParams.height = size;
                    // Height is fixed to size and width follows the aspect ratio: a 400x200 image
                    // with size 100 gives width (400*100)/200 = 200.
                    layoutParams.width = (int) ((float) (width * size) / height);
                }

                // Setting the changed params again makes the view lay itself out at the new size.
                display.setLayoutParams(layoutParams);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // A failed load is only logged; the view's size is left untouched.
                AppLogger.e("下载图片失败，url = " + url + ", err = " + throwable.getMessage());
            }

            public void onIntermediateImage(String id, ImageInfo imageInfo) {

            }
        };

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(Uri.parse(url)).build();
        display.setController(controller);
    }
}
