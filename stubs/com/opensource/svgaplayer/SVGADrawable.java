// Stand-in for SVGAPlayer's SVGADrawable (com.opensource.svgaplayer, not served by any registry):
// the drawable an SVGAImageView plays. It tracks the current frame and whether it was cleared;
// it draws nothing, as the stand-in does not decode sprites. Its intrinsic size is the movie's
// view box.
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {

    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;
    private int currentFrame = 0;
    private boolean cleared = false;
    private int alpha = 255;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this(videoItem, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem != null ? dynamicItem : new SVGADynamicEntity();
    }

    SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    SVGADynamicEntity getDynamicItem() {
        return dynamicItem;
    }

    int getFrameCount() {
        return videoItem != null ? videoItem.getFrames() : 1;
    }

    int getFPS() {
        return videoItem != null ? videoItem.getFPS() : SVGAVideoEntity.DEFAULT_FPS;
    }

    int getCurrentFrame() {
        return currentFrame;
    }

    void setCurrentFrame(int frame) {
        int clamped = Math.max(0, Math.min(frame, getFrameCount() - 1));
        if (clamped != currentFrame || cleared) {
            currentFrame = clamped;
            cleared = false;
            invalidateSelf();
        }
    }

    boolean isCleared() {
        return cleared;
    }

    void setCleared(boolean cleared) {
        if (this.cleared != cleared) {
            this.cleared = cleared;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Sprites are not decoded, so there is nothing to paint for any frame.
    }

    @Override
    public int getIntrinsicWidth() {
        return videoItem != null && videoItem.getVideoWidth() > 0 ? (int) videoItem.getVideoWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return videoItem != null && videoItem.getVideoHeight() > 0 ? (int) videoItem.getVideoHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
