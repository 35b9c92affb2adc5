/*
 * Builds styled text: buildHighlightText colors a prefix and a message, then hands off to
 * buildIconText, which calls buildIconSpans to put optional image spans before and after the text.
 * The span classes build on each other: CenteredImageSpan sets the line metrics and draws the
 * drawable centered when the alignment is -100, MarginImageSpan adds horizontal margins to the
 * width and a vertical offset when drawing, and ClickableImageSpan adds a click listener. Callers
 * must set the drawable's bounds first, which buildIconSpans does, because sizing and drawing read
 * them.
 */
package com.quavatro.cyvozo.common.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.galleza.common.ui.widget.span.ClickableSpanListener;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.HighLightModel;

import java.util.List;

public class SpanUtil {

    /**
     * onClick passes the click on only while the widget is attached to a window and a listener has
     * been set.
     */
    public static class ClickableImageSpan extends MarginImageSpan implements ClickableSpanListener {
        private View.OnClickListener clickListener;

        @Override
        public void onPressedChanged(boolean enable) {
        }

        public ClickableImageSpan(Drawable drawable, int verticalAlignment, int leftMargin, int rightMargin, int bottomMargin) {
            super(drawable, verticalAlignment, leftMargin, rightMargin, bottomMargin);
        }

        public void setOnClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View widget) {
            if (ViewCompat.isAttachedToWindow(widget) && this.clickListener != null) {
                this.clickListener.onClick(widget);
            }
        }
    }

    public static class CenteredImageSpan extends ImageSpan {
        private boolean centered = false;
        private float offset = -1.0f;

        public CenteredImageSpan(Drawable drawable, int verticalAlignment) {
            super(drawable, verticalAlignment);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Rect rect = getDrawable().getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                fm.ascent = -((drHeight / 2) + (fontHeight / 4));
                fm.top = fm.ascent;
                fm.bottom = (drHeight / 2) - (fontHeight / 4);
                fm.descent = fm.bottom;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // -100 marks spans whose drawable is vertically centered on the text line
            if (this.mVerticalAlignment == -100) {
                Drawable drawable = getDrawable();
                canvas.save();
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                // fm.top + y is the top of the font box, and half of the font height minus the
                // drawable height is added to that. For example, with top -22, bottom 6, a
                // drawable of height 20 and baseline y 100, that gives 100 - 22 + 4 = 82.
                canvas.translate(x, (float) (fm.top + y + (((fm.bottom - fm.top) - (drawable.getBounds().bottom - drawable.getBounds().top)) / 2)));
                drawable.draw(canvas);
                canvas.restore();
                return;
            }
            // Any other alignment falls back to ImageSpan's own placement.
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }

        public void setCentered(boolean centered) {
            this.centered = centered;
        }
    }

    /**
     * Adds a left and right margin to the reported width, shifts drawing right by leftMargin, and
     * shifts it down by verticalMargin.
     */
    public static class MarginImageSpan extends CenteredImageSpan {
        private int leftMargin = 0;
        private int rightMargin = 0;
        private int verticalMargin = 0;

        public MarginImageSpan(Drawable drawable, int verticalAlignment, int leftMargin, int rightMargin) {
            super(drawable, verticalAlignment);
            this.leftMargin = leftMargin;
            this.rightMargin = rightMargin;
        }

        public MarginImageSpan(Drawable drawable, int verticalAlignment, int leftMargin, int rightMargin, int verticalMargin) {
            this(drawable, verticalAlignment, leftMargin, rightMargin);
            this.verticalMargin = verticalMargin;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // With both margins zero the width is the bounds' right edge. Otherwise it is the
            // intrinsic width plus the margins, for example 0 + 30 + 8 = 38. super is still called
            // so that fm gets the centered metrics.
            if (this.leftMargin == 0 && this.rightMargin == 0) {
                return super.getSize(paint, text, start, end, fm);
            }
            super.getSize(paint, text, start, end, fm);
            return this.leftMargin + getDrawable().getIntrinsicWidth() + this.rightMargin;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // save and restore keep the vertical shift from reaching anything drawn later on the
            // canvas.
            canvas.save();
            canvas.translate(0.0f, (float) this.verticalMargin);
            super.draw(canvas, text, start, end, ((float) this.leftMargin) + x, top, y, bottom, paint);
            canvas.restore();
        }
    }

    /**
     * The text is preText, one space, then pushContent. With preText "Hi" and pushContent "there",
     * index is 2 and end is 8, so the prefix color covers 0 to 2 and the content color covers 3 to
     * 8.
     */
    public static CharSequence buildHighlightText(String preText, int preTextColor, String pushContent, int contentColor, Drawable background, int leftMargin, int rightMargin, Drawable icon, View.OnClickListener clickListener, HighLightModel highLightModel) {
        String text = preText + " " + pushContent;
        int index = preText.length();
        int end = text.length();
        SpannableStringBuilder pushStyleBuilder = new SpannableStringBuilder(text);
        if (highLightModel == null || CollectionUtils.isEmpty(highLightModel.content)) {
            // The space between the two parts is left uncolored.
            pushStyleBuilder.setSpan(new ForegroundColorSpan(preTextColor), 0, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            pushStyleBuilder.setSpan(new ForegroundColorSpan(contentColor), index + 1, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            List<String> contents = highLightModel.content;
            int size = contents.size();
            int i = 0;
            while (i < size) {
                // colors is read at the same index as content, so it needs at least as many
                // entries as content. An entry is skipped if its color or text is empty or if the
                // text does not occur.
                String color = highLightModel.colors.get(i);
                String content = contents.get(i);
                if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(content) && text.contains(content)) {
                    // Only the first occurrence of each content string is colored. A later entry
                    // that overlaps an earlier one adds a span on top of it.
                    int start = text.indexOf(content);
                    int contentEnd = start + content.length();
                    if (!color.contains("#")) {
                        // A color without '#' gets one added, so "ff0000" becomes "#ff0000". A
                        // string that still can't be parsed throws from Color.parseColor, and
                        // nothing here catches it.
                        color = "#" + color;
                    }
                    pushStyleBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, contentEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                i++;
            }
        }
        return buildIconText(pushStyleBuilder, leftMargin, background, rightMargin, icon, clickListener);
    }

    public static CharSequence buildIconText(CharSequence target, int leftMargin, Drawable background, int rightMargin, Drawable icon, View.OnClickListener clickListener) {
        // This passes no left click listener and no vertical margin.
        return buildIconSpans(target, leftMargin, background, null, rightMargin, icon, clickListener, 0);
    }

    public static CharSequence buildIconSpans(CharSequence target, int leftMargin, Drawable background, View.OnClickListener leftClickListener, int rightMargin, Drawable icon, View.OnClickListener rightClickListener, int verticalMargin) {
        // If there are no images at all, the target is returned as is, with no copy made.
        if (background == null && icon == null) {
            return target;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (background != null) {
            // Bounds are set to the intrinsic size because getSize and draw use them.
            background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
            // The placeholder characters are only there to carry the span; the span replaces them
            // visually.
            sb.append("[icon]");
            int end = sb.length();
            MarginImageSpan span;
            if (leftClickListener != null) {
                // The left image gets its margin on its right side, next to the text. -100 selects
                // centered drawing.
                ClickableImageSpan clickableSpan = new ClickableImageSpan(background, -100, 0, leftMargin, verticalMargin);
                clickableSpan.setOnClickListener(leftClickListener);
                span = clickableSpan;
            } else {
                span = new MarginImageSpan(background, -100, 0, leftMargin, verticalMargin);
            }
            span.setCentered(true);
            sb.setSpan(span, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // The target's own spans come with it when it is appended, so the highlight colors are
        // kept, shifted past the leading placeholder.
        sb.append(target);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            int start = sb.length();
            sb.append("[icon]");
            int iconEnd = sb.length();
            MarginImageSpan iconSpan;
            if (rightClickListener != null) {
                // The trailing icon gets rightMargin as its left margin, which puts the gap
                // between the text and the icon.
                ClickableImageSpan clickableIconSpan = new ClickableImageSpan(icon, -100, rightMargin, 0, verticalMargin);
                iconSpan = clickableIconSpan;
                clickableIconSpan.setOnClickListener(rightClickListener);
            } else {
                iconSpan = new MarginImageSpan(icon, -100, rightMargin, 0, verticalMargin);
            }
            iconSpan.setCentered(true);
            sb.setSpan(iconSpan, start, iconEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }
}
