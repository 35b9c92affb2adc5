/*
 * Plays a looping SVGA background animation, parsed from an asset path, while this entry view is
 * shown, and stops it when the view is hidden or detached. initViews sizes the container, the
 * animation view and the hint text from RoomSizeHelper values. show parses the file and puts the
 * result on bgView; svgaLoaded then lets a repeat show restart playback without parsing. hide and
 * detaching both stop playback and clear that flag, so the next show parses again.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.quavatro.cyvozo.business.audio.util.RoomSizeHelper;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class BubbleEntryView extends CustomBaseViewLinear {

    private SVGAImageView bgView;

    private SVGAParser svgaParser;
    /**
     * True only after a parsed animation has been set on bgView; stopSvga clears it.
     */
    private boolean svgaLoaded = false;

    public BubbleEntryView(Context context) {
        super(context);
    }

    public BubbleEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        View llContainer = findViewById(R.id.container);
        ViewGroup.LayoutParams lp = llContainer.getLayoutParams();
        lp.width = RoomSizeHelper.INSTANCE.getBubbleEnterWidth(getContext());
        // The height also uses the width value, so the container is square.
        lp.height = RoomSizeHelper.INSTANCE.getBubbleEnterWidth(getContext());
        llContainer.setLayoutParams(lp);

        bgView = (SVGAImageView) findViewById(com.quavatro.cyvozo.R.id.bubble_enter_bg);
        lp = bgView.getLayoutParams();
        lp.width = RoomSizeHelper.INSTANCE.getBubbleEnterAnimSize(getContext());
        lp.height = RoomSizeHelper.INSTANCE.getBubbleEnterAnimSize(getContext());
        bgView.setLayoutParams(lp);

        TextView hintText = (TextView) findViewById(com.quavatro.cyvozo.R.id.bubble_hint_text);
        // The single-argument setTextSize reads the value as scaled pixels.
        hintText.setTextSize(RoomSizeHelper.INSTANCE.getBubbleEnterRatio(getContext()));
        svgaParser = new SVGAParser(getContext());
        svgaLoaded = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSvga();
        super.onDetachedFromWindow();
    }

    private void stopSvga() {
        if (bgView != null) {
            bgView.stopAnimation();
        }
        svgaLoaded = false;
    }

    @Override
    protected int getLayoutId() {
        return com.quavatro.cyvozo.R.layout.layout_bubble_entery;
    }

    public void show() {
        setVisibility(VISIBLE);
        loadSvga();

    }

    public void hide() {
        setVisibility(INVISIBLE);
        stopSvga();
    }


    private void loadSvga() {
        // Fast path: bgView already holds the drawable, so playback only needs restarting.
        if (svgaLoaded) {
            startAnimation();
            return;
        }
        try {
            // The result arrives through the callback, and the flag stays false until onComplete
            // sets the drawable. A second show before then starts another parse.
            svgaParser.parse("bubble/bubble_enter.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    setSvgaByParser(svgaVideoEntity);
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSvgaByParser(SVGAVideoEntity svgaVideoEntity) {
        // If the entity is null, nothing is set and the flag stays false.
        if (bgView == null || svgaVideoEntity == null) {
            return;
        }
        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
        bgView.setImageDrawable(drawable);
        startAnimation();
        // Until stopSvga clears this, later shows take the fast path in loadSvga.
        svgaLoaded = true;
    }

    private void startAnimation() {
        if (bgView != null) {
            // 0 loops repeats the animation indefinitely
            bgView.setLoops(0);
            bgView.startAnimation();
        }
    }
}
