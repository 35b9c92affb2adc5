// Stand-in for SVGAPlayer's SVGADynamicEntity (com.opensource.svgaplayer, not served by any
// registry): the images that replace named image keys of an SVGA movie. It keeps them by key;
// the stand-in drawable does not render sprites.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {

    private final Map<String, Bitmap> dynamicImages = new HashMap<>();
    private final Map<String, String> dynamicImageUrls = new HashMap<>();

    public SVGADynamicEntity() {
    }

    /** Replaces the image under forKey with the bitmap. */
    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImages.put(forKey, bitmap);
    }

    /** Replaces the image under forKey with the picture at url. */
    public void setDynamicImage(String url, String forKey) {
        dynamicImageUrls.put(forKey, url);
    }

    Bitmap getDynamicImage(String forKey) {
        return dynamicImages.get(forKey);
    }

    String getDynamicImageUrl(String forKey) {
        return dynamicImageUrls.get(forKey);
    }
}
