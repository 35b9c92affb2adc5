/*
 * Shows up to four lyric lines in a vertically scrolled column, with the highlighted line enlarged
 * to 1.6× in the highlight color, and runs a 300 ms scroll for each new lyric set.
 * onMusicDrcChange filters and stores the set, then starts either a three-line reset scroll driven
 * by ResetUpdateListener or a one-line shift driven by ShiftUpdateListener. Both listeners read
 * and write this view's fields directly. At the end of a shift, rotateEndListener either records
 * the reached offset or moves the top text view to the bottom and scrolls back to zero. Both end
 * listeners then write drcValues into the text views.
 */
package com.wellara.chorus.ktv.ui.room.card;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.music.drc.MusicDrcListener;
import com.wellara.chorus.utils.anim.AnimatorEndListener;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class KtvLinkDrcView extends CustomBaseViewLinear implements MusicDrcListener {

    /**
     * The lyric set on display, at most four entries, any of which may be null; it starts as, and
     * is reset to, four nulls.
     */
    public String[] drcValues = new String[4];
    /**
     * List order is display order; the rotation moves a view to the end of both this list and
     * scrollContent, and the update listeners index into it.
     */
    public List<TextView> drcTextViews;
    public LinearLayout scrollContent;
    /**
     * Scroll position in px that each animation starts from; it starts three lines below the top
     * and only changes when an animation ends.
     */
    public int scrollOffset;

    /**
     * Set on the first rotation and never cleared here, so from then on every shift ends by
     * rotating.
     */
    public boolean rotating;

    private TextView drcText1, drcText2, drcText3, drcText4;
    int itemHeight;
    private ValueAnimator animator;

    public KtvLinkDrcView(Context context) {
        super(context);
    }

    public KtvLinkDrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_ktv_link_drc;
    }

    @Override
    protected final void initViews() {
        drcTextViews = new ArrayList<>();
        drcText1 = findViewById(R.id.drc_text1);
        drcText2 = findViewById(R.id.drc_text2);
        drcText3 = findViewById(R.id.drc_text3);
        drcText4 = findViewById(R.id.drc_text4);
        scrollContent = findViewById(R.id.content);
        drcTextViews.add(drcText1);
        drcTextViews.add(drcText2);
        drcTextViews.add(drcText3);
        drcTextViews.add(drcText4);
        animator = ValueAnimator.ofInt(0, itemHeight);
        resetTexts();

        itemHeight = DensityUtil.dp2px(getContext(), 23.0F);
        // Example at a density of 2: itemHeight is 46 px and scrollOffset is -138 px.
        scrollOffset = DensityUtil.dp2px(getContext(), -69.0F);
        scrollContent.scrollTo(0, scrollOffset);
    }

    @Override
    public final void onMusicDrcChange(final String[] values) {
        // Posts to the view's message queue, so the listener may be called from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (isEmptyDrc(values)) {
                    resetTexts();
                    return;
                }

                // Only sets of one to four entries are shown; five or more clear the view.
                if (values.length <= 0 || values.length >= 5) {
                    resetTexts();
                    return;
                }

                Logger.log("KtvLinkDrcView", "onMusicDrcChange" + values[0]);

                if (isSameDrc(values)) {
                    return;
                }
                drcValues = values;
                // drcValues is stored before this check. A set that arrives mid-animation is not
                // animated itself, but the running animation's end listener shows it through
                // refreshTexts.
                if (animator == null || animator.isRunning()) {
                    return;
                }

                // The reset path runs only for a full set while the offset is below -2.5 lines,
                // e.g. the starting -138 px against a -115 px limit; it writes the texts first,
                // then scrolls three lines. Any other set scrolls one line.
                if (isFullDrc(drcValues) && scrollOffset < itemHeight * -2.5) {
                    refreshTexts();
                    animator = ValueAnimator.ofInt(0, 3 * itemHeight);
                    animator.addUpdateListener(new ResetUpdateListener(KtvLinkDrcView.this));
                    animator.addListener(resetEndListener);
                    animator.setDuration(300);
                    animator.start();
                }else {
                    animator = ValueAnimator.ofInt(0, itemHeight);
                    animator.addUpdateListener(new ShiftUpdateListener(KtvLinkDrcView.this));
                    animator.addListener(rotateEndListener);
                    animator.setDuration(300);
                    animator.start();
                }
            }
        });
    }

    private AnimatorEndListener rotateEndListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Rotates once the shift started within half a line of the top, e.g. offset 0 with
            // itemHeight 46 (limit -23); a shift from lower down just records where it stopped.
            if (rotating || scrollOffset > -itemHeight / 2) {
                // move the first line to the end so the lyric lines rotate
                TextView textView = drcTextViews.get(0);
                scrollContent.removeView(textView);
                // addView throws if the child still has a parent, so any remaining parent is
                // cleared first.
                if (textView.getParent() != null) {
                    ((ViewGroup) textView.getParent()).removeView(textView);
                }
                drcTextViews.remove(textView);
                drcTextViews.add(textView);
                scrollContent.addView(textView);

                drcTextViews.get(0).setScaleX(1.0f);
                drcTextViews.get(0).setScaleY(1.0f);
                drcTextViews.get(0).setTextColor(getResources().getColor(R.color.color_7FFFFFFF));

                drcTextViews.get(1).setScaleX(1.6f);
                drcTextViews.get(1).setScaleY(1.6f);
                drcTextViews.get(1).setTextColor(getResources().getColor(R.color.color_FFE000));

                drcTextViews.get(2).setScaleX(1.0f);
                drcTextViews.get(2).setScaleY(1.0f);
                drcTextViews.get(2).setTextColor(getResources().getColor(R.color.color_7FFFFFFF));
                // Scrolls back to 0 after moving the top view, so the highlighted line stays at
                // index 1; scrollOffset is left unchanged.
                scrollContent.scrollTo(0, 0);
                rotating = true;
            } else {
                scrollOffset = scrollContent.getScrollY();
            }

            refreshTexts();
        }
    };

    private void refreshTexts() {
        if (drcValues == null){
            return;
        }
        // Writes only as many views as there are entries: a two-entry set leaves views 2 and 3
        // with their old text.
        for (int i = 0; i < drcTextViews.size(); i++) {
            if (i < drcValues.length) {
                drcTextViews.get(i).setText(drcValues[i] != null ? drcValues[i] : "");
            }
        }
    }

    private AnimatorEndListener resetEndListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            scrollOffset = scrollContent.getScrollY();
            refreshTexts();
        }
    };

    public static boolean isEmptyDrc(String[] values) {
        if (values == null) {
            return true;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                return false;
            }
        }
        return true;
    }

    public static boolean isFullDrc(String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                return false;
            }
        }
        return true;
    }

    public final boolean isSameDrc(String[] values) {
        if (drcValues.length != values.length) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            // Entries match when both are null or equal ignoring case; arrays of different length
            // never match.
            if (values[i] != null || drcValues[i] != null) {
                if (values[i] == null || !values[i].equalsIgnoreCase(drcValues[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears the text, highlight and stored lyric set; the scroll position and scrollOffset are kept.
     */
    private void resetTexts() {
        drcValues = new String[4];
        if (CollectionUtils.isEmpty(drcTextViews)) {
            return;
        }
        for (TextView textView : drcTextViews) {
            textView.setText("");
            textView.setScaleX(1.0f);
            textView.setScaleY(1.0f);
            textView.setTextColor(getResources().getColor(R.color.color_7FFFFFFF));
        }
    }
}
