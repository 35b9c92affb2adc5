/*
 * Text helpers that colour, and optionally resize, a character range of a TextView's text. They
 * also format a string resource, returning an empty string when the context is null, and pick a
 * download file suffix from a gift resource type.
 */
package com.cyvozo.gift.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cyvozo.gift.resource.GiftResourceModel;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;

public class TextSpanUtils {
    public static final String TAG = TextSpanUtils.class.getSimpleName();

    /**
     * The spans cover startIndex up to but not including endIndex, so passing "Sent 3 gifts" with
     * 5 and 6 colours only "3"; indices outside the text make setSpan throw. newSize is in sp and
     * is used only when needResize is true.
     */
    public static void setColoredText(Context context, TextView textView, String result, int startIndex, int endIndex, int color, boolean needResize, int newSize) {
        SpannableString spannableString = new SpannableString(result);
        if (needResize) {
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DensityUtil.sp2px(context, newSize));
            spannableString.setSpan(ass, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        spannableString.setSpan(fcs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }


    public static String getFormattedString(Context context, int id, Object... args) {
        if (context != null) {
            return context.getResources().getString(id, args);
        }
        return "";
    }

    /**
     * Every type other than SVGA_RESOURCE is treated as a zip archive.
     */
    public static String getFileSuffix(int type) {
        String fileSuffix = ".zip";
        // resource type 6 is delivered as an SVGA file
        if (type == GiftResourceModel.SVGA_RESOURCE) {
            fileSuffix = ".svga";
        }

        return fileSuffix;
    }
}
