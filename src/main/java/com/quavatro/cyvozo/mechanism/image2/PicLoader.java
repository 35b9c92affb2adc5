package com.quavatro.cyvozo.mechanism.image2;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.logger.AppLogger;

public class PicLoader {
    /**
     * A null view returns at once. With a url present, a non-positive width or height is only
     * logged and nothing is loaded.
     */
    public static void loadPic(String avatar, final SimpleDraweeView draweeView, int defaultAvatar,int width,int heigth){
        if (draweeView == null) {
            return ;
        }
        if (!StringUtils.isEmpty(avatar)) {
            if(width <= 0 || heigth <= 0){
                AppLogger.d("LoadPicUtils : loadPic both width and height should not be negative or zero");
                return;
            }
            avatar = ImageUrlBuilder.getSizedUrl(avatar , width , heigth);
            ImageLoader.loadResized(draweeView, avatar, ImageRequest.CacheChoice.DEFAULT, width , heigth);
        }else if (defaultAvatar>0) {
            String real_url = "res://com.quavatro.cyvozo/" + defaultAvatar;
            ImageLoader.load(draweeView, real_url, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    /**
     * Unlike loadPic, a bad size throws a RuntimeException. cache_choice applies only to the
     * fallback resource, because the url path always uses DEFAULT.
     */
    public static void loadBannerPic(String avatar, final SimpleDraweeView draweeView, int defaultAvatar,int width,int heigth, ImageRequest.CacheChoice cache_choice){
        if (draweeView == null) {
            return ;
        }
        if (!StringUtils.isEmpty(avatar)) {
            if(width <= 0 || heigth <= 0){
                throw new RuntimeException("loadBannerPic both width and height should not be negative or zero");
            }
            avatar = ImageUrlBuilder.getSizedUrl(avatar , width , heigth);
            ImageLoader.loadResized(draweeView, avatar, ImageRequest.CacheChoice.DEFAULT, width , heigth);
        }else if (defaultAvatar>0) {
            String real_url = "res://com.quavatro.cyvozo/" + defaultAvatar;
            ImageLoader.load(draweeView, real_url, cache_choice);
        }
    }

    public static void loadPicDp(String avatar, final SimpleDraweeView draweeView, int defaultAvatar,int widthdp,int hightdp){
        // Each size is rounded to the nearest pixel by adding 0.5 before the int cast; for
        // example, 33.6 px becomes 34.
        float width = AndroidUnit.DP.toPx(widthdp);
        float heigth = AndroidUnit.DP.toPx(hightdp);
        loadPic(avatar, draweeView, defaultAvatar, (int)(width+0.5f), (int)(heigth+0.5f));
    }

    /**
     * draweeView must be non-null whenever a url or positive resource id leads to a load. An empty
     * url with a non-positive id leaves the view untouched.
     */
    public static void loadPic(String avatar, final SimpleDraweeView draweeView, int defaultAvatar){
        if (!StringUtils.isEmpty(avatar)) {
            avatar = ImageUrlBuilder.getCropUrl(avatar);
            ImageLoader.load(draweeView, avatar, ImageRequest.CacheChoice.DEFAULT);
        }else if (defaultAvatar>0) {
            // Set directly on the view rather than through ImageLoader.
            Uri uro = Uri.parse("res://com.quavatro.cyvozo/" + defaultAvatar);
            draweeView.setImageURI(uro);
        }
    }

    public static void loadPic(String avatar, final SimpleDraweeView draweeView){
        loadPic(avatar, draweeView, 0);
    }

    /**
     * 方法用来将图片以固定高度显示，宽度自适应。
     * @param  avatar 图片URL
     * @param  draweeView SimpleDraweeView
     * */
    public static void loadPicScaledHeight(String avatar, final SimpleDraweeView draweeView){
        // An empty url loads nothing, with no fallback image.
        if (!StringUtils.isEmpty(avatar)) {
            avatar = ImageUrlBuilder.getCropUrl(avatar);
            ImageLoader.loadWithListener(draweeView, avatar, ImageRequest.CacheChoice.DEFAULT, new BaseControllerListener(){
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    resizeToFinal(id,(ImageInfo)imageInfo, anim);
                }
                public void resizeToFinal(String id, ImageInfo imageInfo, Animatable anim) {
                    // Keeps the base listener's behaviour before resizing.
                    super.onFinalImageSet(id, imageInfo, anim);
                    final int mHeight =  imageInfo.getHeight();
                    final int mWidth = imageInfo.getWidth();
                    // For example, a 300x60 image where 14dp equals 42 px gives a scale of 60/42 ≈
                    // 1.43. The view then gets height 42 and width 300/1.43 = 210, so its aspect
                    // ratio matches the image.
                    final float scale = mHeight / AndroidUnit.DP.toPx(14.0f);
                    ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
                    layoutParams.height = (int) (AndroidUnit.DP.toPx(14.0f) + 0.5f);
                    layoutParams.width = (int)(mWidth/scale);
                    draweeView.setLayoutParams(layoutParams);
                }
            });
        }

    }
}
