// Stand-in for SVGAPlayer's SVGACallback (com.opensource.svgaplayer, not served by any registry):
// playback events of an SVGAImageView.
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    /** The last loop has played to its end. */
    void onFinished();

    /** A loop has ended and the next one starts. */
    void onRepeat();

    /** Frame shown now and the part of the loop played, from 0 to 1. */
    void onStep(int frame, double percentage);
}
