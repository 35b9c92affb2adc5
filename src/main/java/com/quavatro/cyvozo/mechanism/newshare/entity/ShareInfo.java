/*
 * Mutable holder for what a share carries: thumbnail bitmap, title, description, link and image
 * URL.
 */
package com.quavatro.cyvozo.mechanism.newshare.entity;

import android.graphics.Bitmap;

public class ShareInfo {

    public Bitmap thumbnail;

    public String title;

    public String desc;

    public String url;

    public String imageUrl;
}
