// Stand-in for the IK SVGA player view (com.opensource.iksvgaplayer, not served by any registry):
// an SVGAImageView that loads its movie itself. A source starting with http:// or https:// is
// fetched as a URL, any other text is an asset name. Without a ready callback the loaded movie
// starts at once; with one, the callback gets the movie and decides. A load that finishes after a
// newer load was asked for is dropped.
package com.opensource.iksvgaplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class IKSVGAImageView extends SVGAImageView {

    private SVGAParser parser;
    private int loadSerial = 0;
    private boolean playWhenLoaded = false;

    public IKSVGAImageView(Context context) {
        super(context);
    }

    public IKSVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IKSVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the movie at source (URL or asset name) and plays it. */
    public void loadUrl(String source) {
        loadUrl(source, null);
    }

    /** Loads the movie at source (URL or asset name) and hands it to onReady, or plays it. */
    public void loadUrl(String source, Function1<? super SVGAVideoEntity, Unit> onReady) {
        if (source == null || source.isEmpty()) {
            return;
        }
        if (source.startsWith("http://") || source.startsWith("https://")) {
            try {
                loadUrl(new URL(source), onReady, null);
            } catch (MalformedURLException e) {
                // A broken URL loads nothing.
            }
            return;
        }
        getParser().parse(source, new Completion(++loadSerial, onReady, null));
    }

    /** Loads the movie at url; onReady gets it (or it plays), onError is told of a failure. */
    public void loadUrl(URL url, Function1<? super SVGAVideoEntity, Unit> onReady, Function0<Unit> onError) {
        getParser().parse(url, new Completion(++loadSerial, onReady, onError));
    }

    /** Loads the movie at url and plays it. */
    public void playUrl(URL url) {
        loadUrl(url, null, null);
    }

    /** Plays the loaded movie, or the next one to load when none is there yet. */
    public void startPlay() {
        if (getVideoItem() != null) {
            startAnimation();
        } else {
            playWhenLoaded = true;
        }
    }

    public void stopPlay() {
        playWhenLoaded = false;
        stopAnimation();
    }

    private SVGAParser getParser() {
        if (parser == null) {
            parser = new SVGAParser(getContext());
        }
        return parser;
    }

    private final class Completion implements SVGAParser.ParseCompletion {
        private final int serial;
        private final Function1<? super SVGAVideoEntity, Unit> onReady;
        private final Function0<Unit> onError;

        Completion(int serial, Function1<? super SVGAVideoEntity, Unit> onReady, Function0<Unit> onError) {
            this.serial = serial;
            this.onReady = onReady;
            this.onError = onError;
        }

        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            if (serial != loadSerial) {
                return;
            }
            if (onReady != null) {
                onReady.invoke(videoItem);
                return;
            }
            setVideoItem(videoItem);
            playWhenLoaded = false;
            startAnimation();
        }

        @Override
        public void onError() {
            if (serial == loadSerial && onError != null) {
                onError.invoke();
            }
        }
    }
}
