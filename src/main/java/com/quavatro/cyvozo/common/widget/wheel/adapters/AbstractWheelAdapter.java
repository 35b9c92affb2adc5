/*
 * getItem, which getItemView also calls, creates or reuses an item view, finds its text view,
 * restyles it from the adapter's current size and colour, then sets the subclass's text.
 * notifyDataChanged calls the single observer that a WheelView installs.
 */
package com.quavatro.cyvozo.common.widget.wheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a WheelView: each item is the item layout (or a plain TextView when there is none) whose text view
 * (itemTextResource, or the root) shows getItemText(index). Subclasses give count and texts, and may restyle
 * the text in styleTextView.
 */
public abstract class AbstractWheelAdapter {
    public static final int DEFAULT_TEXT_SIZE = 18;
    public static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    protected final Context context;
    protected final LayoutInflater inflater;
    private final int itemResourceId;
    private int itemTextResourceId;
    private int textSize = DEFAULT_TEXT_SIZE;
    private int textColor = DEFAULT_TEXT_COLOR;
    private Runnable observer;

    protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int id) {
        this.itemTextResourceId = id;
    }

    /** Text size in sp. */
    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    protected void styleTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setMaxLines(1);
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    /** The view of item index, reusing convertView when given. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indices give null, which WheelView skips when drawing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            // A zero item resource means there is no layout, so a bare TextView serves as the
            // whole item.
            view = itemResourceId != 0 ? inflater.inflate(itemResourceId, parent, false) : new TextView(context);
        }
        TextView textView = textViewOf(view);
        if (textView != null) {
            // Styling runs on every bind, so a reused view picks up any size or colour set since
            // it was made.
            styleTextView(textView);
            CharSequence text = getItemText(index);
            // A null text is shown as empty, so a reused view never keeps the previous item's
            // text.
            textView.setText(text != null ? text : "");
        }
        return view;
    }

    public View getItemView(int index, View convertView, ViewGroup parent) {
        return getItem(index, convertView, parent);
    }

    private TextView textViewOf(View view) {
        if (itemTextResourceId != 0) {
            View found = view.findViewById(itemTextResourceId);
            if (found instanceof TextView) {
                return (TextView) found;
            }
        }
        // When the id is zero or finds no TextView, the root is used if it is one; otherwise the
        // view is returned with no text set.
        return view instanceof TextView ? (TextView) view : null;
    }

    public void notifyDataChanged() {
        if (observer != null) {
            observer.run();
        }
    }

    public void setDataObserver(Runnable observer) {
        // Holds one observer; a later call replaces the earlier one.
        this.observer = observer;
    }
}
