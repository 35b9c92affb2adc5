/*
 * Animates the three-line reset scroll of a KtvLinkDrcView by scrolling its content to
 * scrollOffset plus the animated value each frame. Over the second line of travel it grows the
 * first text view to the 1.6× highlight, then over the third hands that size and color to the
 * second.
 */
package com.wellara.chorus.ktv.ui.room.card;

import android.animation.ValueAnimator;

import com.wellara.chorus.R;

final class ResetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final KtvLinkDrcView drcView;
    ResetUpdateListener(KtvLinkDrcView view) {
        this.drcView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        drcView.scrollContent.scrollTo(0, drcView.scrollOffset + value);

        if (value >= 2 * drcView.itemHeight){
            // Example with itemHeight 46: value 115 gives scale 0.3, so both views are at 1.3×. At
            // the end value of 138 the first is back to 1.0× and the second is at 1.6×.
            float scale = 0.6f * (value - 2 * drcView.itemHeight) / drcView.itemHeight;
            drcView.drcTextViews.get(0).setScaleX(1.6f - scale);
            drcView.drcTextViews.get(0).setScaleY(1.6f - scale);
            drcView.drcTextViews.get(0).setTextColor(drcView.getResources().getColor(R.color.color_7FFFFFFF));
            drcView.drcTextViews.get(1).setScaleX(1.0f + scale);
            drcView.drcTextViews.get(1).setScaleY(1.0f + scale);
            drcView.drcTextViews.get(1).setTextColor(drcView.getResources().getColor(R.color.color_FFE000));
        } else if (value >= 1 * drcView.itemHeight){
            float scale = 0.6f * (value - 1 * drcView.itemHeight) / drcView.itemHeight;
            drcView.drcTextViews.get(0).setScaleX(1.0f + scale);
            drcView.drcTextViews.get(0).setScaleY(1.0f + scale);
            drcView.drcTextViews.get(0).setTextColor(drcView.getResources().getColor(R.color.color_FFE000));
        }
    }
}
