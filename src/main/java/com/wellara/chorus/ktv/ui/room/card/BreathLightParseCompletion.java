package com.wellara.chorus.ktv.ui.room.card;

import com.wellara.chorus.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

final class BreathLightParseCompletion implements SVGAParser.ParseCompletion {
    final KtvUserHeadView view;

    BreathLightParseCompletion(KtvUserHeadView ktvUserHeadView) {
        this.view = ktvUserHeadView;
    }

    @Override
    public void onComplete(SVGAVideoEntity svgaVideoItem) {
        // Only the first parsed entity is kept and shown. Later completions return early once
        // svgaVideoItem is set, so the drawable is never replaced.
        if (this.view.svgaVideoItem != null) {
            return;
        }

        this.view.svgaVideoItem = svgaVideoItem;
        this.view.breathLightView.setBackgroundResource(R.color.transparent);
        this.view.breathLightView.setImageDrawable(new SVGADrawable(this.view.svgaVideoItem));
        this.view.breathLightView.startAnimation();
    }

}
