/*
 * Holds one image source and works out its kind from which field is set, so callers test isNet,
 * isLocal and the rest instead of reading fields. Only the URL can be given at construction, and
 * setFile replaces every other source.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

public class ShareImage {
    private File file;
    private String url;
    /**
     * -1 marks that no resource id is set; getImageType treats any other value as a resource
     * image.
     */
    private int resId = -1;
    private Bitmap bitmap;

    public ShareImage(final String image) {
        this.url = image;
    }

    public File getFile() {
        return file;
    }


    public String getFilePath() {
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Clearing the other sources makes the image local if the file exists, and unknown if it does
     * not.
     */
    public void setFile(File file) {
        this.file = file;
        this.resId=-1;
        this.url=null;
        this.bitmap=null;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isNet() {
        return getImageType() == ImageType.NET;
    }

    public boolean isLocal() {
        return getImageType() == ImageType.LOCAL;
    }

    public boolean isBitmap() {
        return getImageType() == ImageType.BITMAP;
    }

    public boolean isRes() {
        return getImageType() == ImageType.RES;
    }

    public boolean isUnknown() {
        return getImageType() == ImageType.UNKNOWN;
    }

    /**
     * First match wins: URL, then an existing file, then a resource id, then a live bitmap; a
     * recycled bitmap or a missing file falls through to unknown.
     */
    public ImageType getImageType() {
        if (!TextUtils.isEmpty(url)) {
            return ShareImage.ImageType.NET;
        }else if (file != null && file.exists()) {
            return ShareImage.ImageType.LOCAL;
        }else if (resId!=-1) {
            return ShareImage.ImageType.RES;
        }else if (bitmap!=null&&!bitmap.isRecycled()) {
            return ShareImage.ImageType.BITMAP;
        }else {
            return ShareImage.ImageType.UNKNOWN;
        }
    }

    public enum ImageType {
        UNKNOWN, LOCAL, NET, BITMAP, RES
    }

}
