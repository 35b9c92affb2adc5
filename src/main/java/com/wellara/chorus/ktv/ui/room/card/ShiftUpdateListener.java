/*
 * Animates the one-line shift of a KtvLinkDrcView, scrolling from scrollOffset by the animated
 * value each frame and growing the next line to the 1.6× highlight while shrinking the current
 * one.
 */
package com.wellara.chorus.ktv.ui.room.card;

import android.animation.ValueAnimator;

import com.wellara.chorus.R;

final class ShiftUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final KtvLinkDrcView drcView;
    ShiftUpdateListener(KtvLinkDrcView view) {
        this.drcView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        drcView.scrollContent.scrollTo(0, drcView.scrollOffset + value);
        // scale runs from 0 to 0.6 over one line, e.g. 0.3 at value 23 with itemHeight 46.
        float scale = 0.6f * value / drcView.itemHeight;
        // Which views change depends on the start offset; with itemHeight 46: 0 shrinks view 1 and
        // grows view 2, -46 shrinks view 0 and grows view 1, -92 only grows view 0, and -138
        // changes no scale.
        if (drcView.scrollOffset > -1.5 * drcView.itemHeight) {

            int index = 0;
            if (drcView.scrollOffset > -0.5 * drcView.itemHeight) {
                index = 1;
            }

            drcView.drcTextViews.get(index).setScaleX(1.6f - scale);
            drcView.drcTextViews.get(index).setScaleY(1.6f - scale);
            drcView.drcTextViews.get(index).setTextColor(drcView.getResources().getColor(R.color.color_7FFFFFFF));
            drcView.drcTextViews.get(index + 1).setScaleX(1.0f + scale);
            drcView.drcTextViews.get(index + 1).setScaleY(1.0f + scale);
            drcView.drcTextViews.get(index + 1).setTextColor(drcView.getResources().getColor(R.color.color_FFE000));
        }else{
            if (drcView.scrollOffset > -2.5 * drcView.itemHeight){
                drcView.drcTextViews.get(0).setScaleX(1.0f + scale);
                drcView.drcTextViews.get(0).setScaleY(1.0f + scale);
                drcView.drcTextViews.get(0).setTextColor(drcView.getResources().getColor(R.color.color_FFE000));
            }
        }
    }
}
