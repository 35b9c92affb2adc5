/*
 * Builds a SpannableStringBuilder from a text and a list of HighLight entries. Each entry with a
 * valid range colors that range, and when the entry's action has a registered factory it also gets
 * a clickable span. The registry maps only "click" to a factory whose span routes its extra string
 * through ActionRouter. setText and setHighlights must be called before build.
 */
package com.quavatro.cyvozo.business.imchat.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galleza.common.ui.widget.span.HighlightableSpan;
import com.quavatro.cyvozo.business.groupchat.utils.HighLight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import router.ActionRouter;

public class HighlightBuilder {
    private Context context;
    private String text;
    private List<HighLight> highlights;

    public HighlightBuilder(Context context) {
        this.context = context;
    }

    public HighlightBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Clears and refills the builder's own list, so later changes to the passed list are not seen.
     */
    public HighlightBuilder setHighlights(List<HighLight> highlights) {
        if (this.highlights == null) {
            this.highlights = new ArrayList<>();
        } else {
            this.highlights.clear();
        }
        this.highlights.addAll(highlights);
        return this;
    }

    public SpannableStringBuilder build() {
        // With no text or no highlights the plain text is returned without spans.
        if (TextUtils.isEmpty(text)
                || highlights == null
                || highlights.isEmpty()) {
            return new SpannableStringBuilder(text);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        for (HighLight light : highlights) {
            // The range needs at least two elements, start and end; any further elements are
            // ignored.
            if (light.getRange() == null || light.getRange().size() <= 1) {
                continue;
            }
            int start = light.getRange().get(0);
            int end = light.getRange().get(1);
            // For text "hello" (length 5), [1,3] passes, [5,5] is rejected because start exceeds
            // 4, and [2,6] is rejected because end exceeds 5; start equal to end is allowed.
            if (start < 0 || start > end || start > text.length() - 1 || end > text.length()) {
                continue;
            }
            int colorNumber;
            try {
                // Color.parseColor expects a string such as "#RRGGBB"; any exception, including
                // from a missing color, falls back to the fixed default below.
                colorNumber = Color.parseColor(light.getColor());
            } catch (Exception e) {
                colorNumber = 0xFFFF6793;
            }
            applyColor(spannableStringBuilder, start, end, colorNumber);

            // Returns null for an unregistered action, in which case only the color is applied.
            ActionSpan clickableSpan = SpanFactoryRegistry.createSpan(light.getAction(), light.getExtra());

            applySpan(spannableStringBuilder, start, end, clickableSpan);
        }

        return spannableStringBuilder;
    }

    private void applyColor(SpannableStringBuilder spannableStringBuilder, int start, int end, int color) {
        // INCLUSIVE_INCLUSIVE makes the span grow over text inserted at either edge.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    private void applySpan(SpannableStringBuilder spannableStringBuilder, int start, int end, ClickableSpan clickableSpan) {
        if (clickableSpan != null) {
            spannableStringBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * onClick is final, so subclasses change only where the stored url is routed.
     */
    public static abstract class ActionSpan extends ClickableSpan implements HighlightableSpan {
        protected String url;

        ActionSpan(String url) {
            this.url = url;
        }

        /**
         * Package-private, so only classes in this package can implement it.
         */
        abstract void route(Context context, String url);

        @Override
        public final void onClick(View widget) {
            route(widget.getContext(), url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // 去除默认设置的下划线
            ds.setUnderlineText(false);
        }
    }

    public static class RouteClickSpan extends ActionSpan {

        public RouteClickSpan(String url) {
            super(url);
        }

        @Override
        void route(Context context, String url) {
            // Routes with an empty third argument.
            ActionRouter.route(context, url, "");
        }

        @Override
        public void setHighlighted(boolean highlighted) {
            // no highlight state for this span
        }
    }

    public interface SpanFactory {

        ActionSpan createSpan(String extra);
    }

    public static class SpanFactoryImpl implements SpanFactory {

        @Override
        public ActionSpan createSpan(String extra) {
            // The extra string is used as the route url.
            return new RouteClickSpan(extra);
        }
    }

    public static class SpanFactoryRegistry {
        /**
         * Static and shared by all builders; the static block registers a single entry.
         */
        private static HashMap<String, SpanFactory> spanFactories = new HashMap<>();

        static {
            spanFactories.put("click", new SpanFactoryImpl());
        }

        public static ActionSpan createSpan(String action, String extra) {
            // A null or unknown action finds no factory, and the caller then skips the click span.
            SpanFactory spanFactory = spanFactories.get(action);
            if (spanFactory != null) {
                return spanFactory.createSpan(extra);
            }
            return null;
        }
    }
}
