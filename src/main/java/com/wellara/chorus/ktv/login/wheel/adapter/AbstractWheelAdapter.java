package com.wellara.chorus.ktv.login.wheel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a WheelView as one-line centred texts; subclasses give the count and the texts.
 */
public abstract class AbstractWheelAdapter {
    public static final int DEFAULT_TEXT_SIZE = 18;
    public static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    protected final Context context;
    /**
     * In sp.
     */
    public int textSize = DEFAULT_TEXT_SIZE;
    protected int textColor = DEFAULT_TEXT_COLOR;
    private Runnable observer;

    protected AbstractWheelAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * Resets text size and colour to the defaults.
     */
    protected void applyDefaults() {
        textSize = DEFAULT_TEXT_SIZE;
        textColor = DEFAULT_TEXT_COLOR;
    }

    protected void configureTextView(TextView textView) {
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The view of item index; cachedView, a view this adapter made before, is reused.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        configureTextView(textView);
        CharSequence text = getItemText(index);
        textView.setText(text != null ? text : "");
        return textView;
    }

    /**
     * Tells the wheel showing this adapter that count or texts changed.
     */
    public void notifyDataChanged() {
        if (observer != null) {
            observer.run();
        }
    }

    public void setDataObserver(Runnable observer) {
        this.observer = observer;
    }
}
