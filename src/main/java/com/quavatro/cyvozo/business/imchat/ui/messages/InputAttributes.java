/*
 * Reads the MessageInput styled attributes of the chat input bar once, through parse, into a value
 * object whose getters the view then reads; each attribute missing from the XML gets a fixed
 * default, so only the drawable getters can return null.
 */
package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;

/**
 * Look of the private chat input bar (MessageInputView) from its XML attributes
 * (declare-styleable MessageInput); anything not set falls back to the chat defaults below.
 */
public class InputAttributes {

    private int inputMaxLines;
    private String inputHint;
    private String inputText;
    private int inputTextSize;
    private int inputTextColor;
    private int inputHintColor;
    private Drawable inputBackground;
    private Drawable inputCursorDrawable;
    private boolean showAttachmentButton;
    private Drawable attachmentButtonIcon;
    private int attachmentButtonWidth;
    private int attachmentButtonHeight;
    private Drawable attachmentButtonBackground;

    public static InputAttributes parse(Context context, AttributeSet attrs) {
        InputAttributes result = new InputAttributes();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MessageInput);
        try {
            result.inputMaxLines = array.getInt(R.styleable.MessageInput_mi_inputMaxLines, 5);
            String hint = array.getString(R.styleable.MessageInput_mi_inputHint);
            // A missing hint falls back to the app's string resource instead of staying null, so
            // the field always holds text.
            result.inputHint = hint != null ? hint : context.getString(R.string.hint_enter_a_message);
            String text = array.getString(R.styleable.MessageInput_mi_inputText);
            // A missing preset text becomes an empty string, never null.
            result.inputText = text != null ? text : "";
            // The 15sp default is turned into pixels with the device's font scale, and the cast
            // drops the fraction: at a scaled density of 2.75 it is 41.25 and then 41 px.
            int defaultTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                    context.getResources().getDisplayMetrics());
            // A size set in XML is also returned in whole pixels by the TypedArray, so both
            // branches yield px.
            result.inputTextSize = array.getDimensionPixelSize(R.styleable.MessageInput_mi_inputTextSize, defaultTextSize);
            // The default colours are opaque ARGB values, a dark grey for the text and a lighter
            // grey for the hint.
            result.inputTextColor = array.getColor(R.styleable.MessageInput_mi_inputTextColor, 0xFF333333);
            result.inputHintColor = array.getColor(R.styleable.MessageInput_mi_inputHintColor, 0xFFBBBBBB);
            // Drawables stay null when their attribute is absent, so callers of these getters need
            // a null check.
            result.inputBackground = array.getDrawable(R.styleable.MessageInput_mi_inputBackground);
            result.inputCursorDrawable = array.getDrawable(R.styleable.MessageInput_mi_inputCursorDrawable);
            result.showAttachmentButton = array.getBoolean(R.styleable.MessageInput_mi_showAttachmentButton, false);
            result.attachmentButtonIcon = array.getDrawable(R.styleable.MessageInput_mi_attachmentButtonIcon);
            // WRAP_CONTENT (-2) is the default, so width and height can go straight into
            // LayoutParams; a real size from XML arrives in px.
            result.attachmentButtonWidth = array.getDimensionPixelSize(R.styleable.MessageInput_mi_attachmentButtonWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            result.attachmentButtonHeight = array.getDimensionPixelSize(R.styleable.MessageInput_mi_attachmentButtonHeight,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            result.attachmentButtonBackground = array.getDrawable(R.styleable.MessageInput_mi_attachmentButtonBackground);
        } finally {
            // The TypedArray is pooled by the framework, so it is handed back here even when a
            // lookup throws, and it must not be read after this call.
            array.recycle();
        }
        return result;
    }

    public int getInputMaxLines() {
        return inputMaxLines;
    }

    public String getInputHint() {
        return inputHint;
    }

    public String getInputText() {
        return inputText;
    }

    public int getInputTextSize() {
        return inputTextSize;
    }

    public int getInputTextColor() {
        return inputTextColor;
    }

    public int getInputHintColor() {
        return inputHintColor;
    }

    public Drawable getInputBackground() {
        return inputBackground;
    }

    public Drawable getInputCursorDrawable() {
        return inputCursorDrawable;
    }

    public boolean showAttachmentButton() {
        return showAttachmentButton;
    }

    public Drawable getAttachmentButtonIcon() {
        return attachmentButtonIcon;
    }

    public int getAttachmentButtonWidth() {
        return attachmentButtonWidth;
    }

    public int getAttachmentButtonHeight() {
        return attachmentButtonHeight;
    }

    public Drawable getAttachmentButtonBackground() {
        return attachmentButtonBackground;
    }
}
