/*
 * Builds, from the app's pchat resources, the style object that the chat message list passes to
 * its rows. The constructor reads every colour and size once and stores them, while the bubble and
 * overlay getters fetch a drawable from resources on each call. Incoming and outgoing sides share
 * one padding, one text size and one set of time values; only their colours and bubble drawables
 * differ, and with no setters a built style does not change.
 */
package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;

import androidx.core.content.ContextCompat;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.ui.utils.DateFormatter;

/**
 * Look of the chat message list: bubble backgrounds and paddings, text and time colours, sizes and
 * styles, and the date header. MessagesListView builds one from its context and the adapter hands
 * it to each holder's applyStyle. Sizes are in pixels.
 */
public class MessageStyle {

    /**
     * Kept so that the drawable getters can resolve resources after construction.
     */
    private final Context context;

    /**
     * Only web urls are linkified in message text; no other Linkify flag is set anywhere in the
     * class.
     */
    private int textAutoLinkMask = Linkify.WEB_URLS;

    /**
     * All eight paddings come from two dimens: horizontal for left and right, vertical for top and
     * bottom, on both sides.
     */
    private int incomingBubblePaddingLeft;
    private int incomingBubblePaddingRight;
    private int incomingBubblePaddingTop;
    private int incomingBubblePaddingBottom;
    private int outgoingBubblePaddingLeft;
    private int outgoingBubblePaddingRight;
    private int outgoingBubblePaddingTop;
    private int outgoingBubblePaddingBottom;

    private int incomingTextColor;
    private int incomingTextLinkColor;
    private int incomingTextSize;
    /**
     * Text, time and date header styles stay Typeface.NORMAL; nothing in the class changes them.
     */
    private int incomingTextStyle = Typeface.NORMAL;
    private int outgoingTextColor;
    private int outgoingTextLinkColor;
    private int outgoingTextSize;
    private int outgoingTextStyle = Typeface.NORMAL;

    private int timeTextColor;
    private int timeTextSize;
    private int timeTextStyle = Typeface.NORMAL;
    /**
     * Time drawn over a picture has its own colour but reuses timeTextSize and timeTextStyle.
     */
    private int mediaTimeTextColor;

    private int dateHeaderTextColor;
    private int dateHeaderTextSize;
    private int dateHeaderTextStyle = Typeface.NORMAL;
    private int dateHeaderPadding;
    /**
     * Pattern for date headers, taken from the day-month-year template when the style is built.
     */
    private String dateHeaderFormat = DateFormatter.Template.STRING_DAY_MONTH_YEAR.get();

    public static MessageStyle create(Context context) {
        return new MessageStyle(context);
    }

    /**
     * Reached only through create, so every field is set before any getter can run.
     */
    private MessageStyle(Context context) {
        this.context = context;
        // getDimensionPixelSize rounds to whole pixels: 6.5dp at density 1.5 is 9.75 and is stored
        // as 10.
        int horizontal = dimen(R.dimen.pchat_bubble_padding_horizontal);
        int vertical = dimen(R.dimen.pchat_bubble_padding_vertical);
        incomingBubblePaddingLeft = incomingBubblePaddingRight = horizontal;
        incomingBubblePaddingTop = incomingBubblePaddingBottom = vertical;
        outgoingBubblePaddingLeft = outgoingBubblePaddingRight = horizontal;
        outgoingBubblePaddingTop = outgoingBubblePaddingBottom = vertical;

        incomingTextColor = color(R.color.pchat_incoming_text);
        incomingTextLinkColor = color(R.color.pchat_incoming_link);
        incomingTextSize = dimen(R.dimen.pchat_message_text_size);
        outgoingTextColor = color(R.color.pchat_outgoing_text);
        outgoingTextLinkColor = color(R.color.pchat_outgoing_link);
        // Outgoing text copies the incoming size, so both sides render at one size.
        outgoingTextSize = incomingTextSize;

        timeTextColor = color(R.color.pchat_time_text);
        timeTextSize = dimen(R.dimen.pchat_time_text_size);
        mediaTimeTextColor = color(R.color.pchat_media_time_text);

        dateHeaderTextColor = color(R.color.pchat_date_header_text);
        dateHeaderTextSize = dimen(R.dimen.pchat_date_header_text_size);
        dateHeaderPadding = dimen(R.dimen.pchat_date_header_padding);
    }

    private int dimen(int res) {
        return context.getResources().getDimensionPixelSize(res);
    }

    /**
     * ContextCompat resolves the colour against the context's theme where the platform allows and
     * also works on older API levels.
     */
    private int color(int res) {
        return ContextCompat.getColor(context, res);
    }

    public int getTextAutoLinkMask() {
        return textAutoLinkMask;
    }

    /**
     * A drawable is looked up on each call; drawables from one resource share constant state, so
     * call mutate() before tinting or resizing one.
     */
    public Drawable getIncomingBubbleDrawable() {
        return ContextCompat.getDrawable(context, R.drawable.pchat_bubble_incoming);
    }

    public Drawable getOutgoingBubbleDrawable() {
        return ContextCompat.getDrawable(context, R.drawable.pchat_bubble_outgoing);
    }

    /**
     * Incoming and outgoing overlays load the same resource.
     */
    public Drawable getIncomingImageOverlayDrawable() {
        return ContextCompat.getDrawable(context, R.drawable.pchat_image_overlay);
    }

    public Drawable getOutgoingImageOverlayDrawable() {
        return ContextCompat.getDrawable(context, R.drawable.pchat_image_overlay);
    }

    public int getIncomingBubblePaddingLeft() {
        return incomingBubblePaddingLeft;
    }

    public int getIncomingBubblePaddingRight() {
        return incomingBubblePaddingRight;
    }

    public int getIncomingBubblePaddingTop() {
        return incomingBubblePaddingTop;
    }

    public int getIncomingBubblePaddingBottom() {
        return incomingBubblePaddingBottom;
    }

    public int getOutgoingBubblePaddingLeft() {
        return outgoingBubblePaddingLeft;
    }

    public int getOutgoingBubblePaddingRight() {
        return outgoingBubblePaddingRight;
    }

    public int getOutgoingBubblePaddingTop() {
        return outgoingBubblePaddingTop;
    }

    public int getOutgoingBubblePaddingBottom() {
        return outgoingBubblePaddingBottom;
    }

    public int getIncomingTextColor() {
        return incomingTextColor;
    }

    public int getIncomingTextLinkColor() {
        return incomingTextLinkColor;
    }

    public int getIncomingTextSize() {
        return incomingTextSize;
    }

    public int getIncomingTextStyle() {
        return incomingTextStyle;
    }

    public int getOutgoingTextColor() {
        return outgoingTextColor;
    }

    public int getOutgoingTextLinkColor() {
        return outgoingTextLinkColor;
    }

    public int getOutgoingTextSize() {
        return outgoingTextSize;
    }

    public int getOutgoingTextStyle() {
        return outgoingTextStyle;
    }

    /**
     * The message, incoming, outgoing and media time getters all read the same size and style
     * fields; only getMediaTimeTextColor returns a different colour.
     */
    public int getMessageTimeTextColor() {
        return timeTextColor;
    }

    public int getMessageTimeTextSize() {
        return timeTextSize;
    }

    public int getMessageTimeTextStyle() {
        return timeTextStyle;
    }

    public int getIncomingTimeTextColor() {
        return timeTextColor;
    }

    public int getIncomingTimeTextSize() {
        return timeTextSize;
    }

    public int getIncomingTimeTextStyle() {
        return timeTextStyle;
    }

    public int getOutgoingTimeTextColor() {
        return timeTextColor;
    }

    public int getOutgoingTimeTextSize() {
        return timeTextSize;
    }

    public int getOutgoingTimeTextStyle() {
        return timeTextStyle;
    }

    /** Time drawn over a picture. */
    public int getMediaTimeTextColor() {
        return mediaTimeTextColor;
    }

    public int getMediaTimeTextSize() {
        return timeTextSize;
    }

    public int getMediaTimeTextStyle() {
        return timeTextStyle;
    }

    public int getDateHeaderTextColor() {
        return dateHeaderTextColor;
    }

    public int getDateHeaderTextSize() {
        return dateHeaderTextSize;
    }

    public int getDateHeaderTextStyle() {
        return dateHeaderTextStyle;
    }

    public int getDateHeaderPadding() {
        return dateHeaderPadding;
    }

    public String getDateHeaderFormat() {
        return dateHeaderFormat;
    }
}
