/*
 * Feeds a ViewPager from a list of prebuilt page views matched by index to image paths. Each page
 * holds a PhotoView, and instantiateItem attaches the view and loads its bitmap asynchronously.
 * Once loaded, the bitmap is scaled by one factor so the whole image fits the viewWidth by
 * viewHeight box. The page count comes from paths, so views must hold at least that many entries.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtil;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.List;

/**
 * 图片预览Adapter
 *
 */

public class PhotoPagerAdapter extends PagerAdapter {
    /**
     * Reused page views; destroyItem only detaches them, so the same view returns when its page
     * comes back.
     */
    private List<View> views;
    private List<String> paths;
    private int viewWidth;
    private int viewHeight;
    /**
     * Compared with the bitmap's width/height ratio to choose which side limits the scale.
     */
    private float aspectRatio; // 屏幕宽高比支持

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_pager_item_iv);
        container.addView(view);
        String imgPath = paths.get(position);
        ImageLoader.loadBitmap(0, imgPath, viewWidth, viewWidth, new ImageLoader.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(int callerContext, Bitmap data) {
                if (BitmapUtil.isValid(data)) {
                    float scale;
                    int trueWidth = data.getWidth();
                    int trueHeight = data.getHeight();
                    // 图片宽/高 > 屏幕宽/高?
                    if (trueWidth * 1.0f / trueHeight > aspectRatio) {
                        scale = viewWidth * 1.0f / trueWidth;
                    } else {
                        scale = viewHeight * 1.0f / trueHeight;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    // Builds a new bitmap with the uniform scale and filtering turned on.
                    Bitmap scaledBitmap = Bitmap.createBitmap(data, 0, 0,
                            data.getWidth(), data.getHeight(), matrix, true);
                    if (photoView != null) {
                        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        photoView.setImageBitmap(scaledBitmap);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
        // existing ones.
        return POSITION_NONE;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity comparison is
        // enough.
        return view == object;
    }
}
