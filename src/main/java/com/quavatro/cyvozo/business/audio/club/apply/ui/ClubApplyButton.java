/*
 * Holds the three looks of the mic-link action button, and each one sets text, text color and
 * background together. Apply uses a color resource and its own background. Cancel and cut share
 * gray #666666 text and one background, and they differ only in their string. GuestDialog picks
 * the look from the link state.
 */
package com.quavatro.cyvozo.business.audio.club.apply.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

public class ClubApplyButton extends TextView {

    public ClubApplyButton(Context context) {
        super(context);
    }

    public ClubApplyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClubApplyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showApplyStyle() {
        setText(getResources().getText(R.string.audio_link_apply));
        setTextColor(getResources().getColor(R.color.inke_color_12));
        setBackgroundResource(R.drawable.shape_btn_pink_deep);
    }

    public void showCancelStyle() {
        setText(getResources().getText(R.string.audio_link_apply_cancel));
        setTextColor(Color.parseColor("#666666"));
        setBackgroundResource(R.drawable.audio_link_list_action_bg);
    }

    public void showCutStyle() {
        setText(getResources().getText(R.string.audio_link_cut));
        setTextColor(Color.parseColor("#666666"));
        setBackgroundResource(R.drawable.audio_link_list_action_bg);
    }
}
