// Stand-in for SVGAPlayer's SVGAVideoEntity (com.opensource.svgaplayer, not served by any registry):
// one parsed SVGA movie. It keeps what the stand-in parser can read from the file: view box size,
// frame rate and frame count. Sprites are not decoded.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    static final int DEFAULT_FPS = 20;

    private final float videoWidth;
    private final float videoHeight;
    private final int fps;
    private final int frames;

    SVGAVideoEntity(float videoWidth, float videoHeight, int fps, int frames) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.fps = fps;
        this.frames = frames;
    }

    /** An entity for a movie whose header could not be read: one second at the default rate. */
    static SVGAVideoEntity plain() {
        return new SVGAVideoEntity(0f, 0f, DEFAULT_FPS, DEFAULT_FPS);
    }

    float getVideoWidth() {
        return videoWidth;
    }

    float getVideoHeight() {
        return videoHeight;
    }

    /** Frames per second; never below 1. */
    int getFPS() {
        return fps > 0 ? fps : DEFAULT_FPS;
    }

    /** Frame count; never below 1. */
    int getFrames() {
        return frames > 0 ? frames : 1;
    }

    @Override
    public String toString() {
        return "SVGAVideoEntity{" + videoWidth + "x" + videoHeight + ", fps=" + fps + ", frames=" + frames + "}";
    }
}
