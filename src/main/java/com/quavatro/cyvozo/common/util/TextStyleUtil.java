package com.quavatro.cyvozo.common.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Styles a part of a TextView's text.
 */
public class TextStyleUtil {

    /**
     * Sets text on the view with the characters from start (inclusive) to end (exclusive) in
     * color, bold if asked, and at textSizeSp when that is above 0. The range is clipped to the
     * text.
     */
    public static void setColoredText(TextView view, String text, int start, int end, int color, boolean bold,
                                      int textSizeSp) {
        if (view == null) {
            return;
        }
        if (text == null) {
            view.setText(null);
            return;
        }
        int from = Math.max(0, Math.min(start, text.length()));
        int to = Math.max(from, Math.min(end, text.length()));
        SpannableString spannable = new SpannableString(text);
        if (to > from) {
            spannable.setSpan(new ForegroundColorSpan(color), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (textSizeSp > 0) {
                spannable.setSpan(new AbsoluteSizeSpan(textSizeSp, true), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(spannable);
    }
}
