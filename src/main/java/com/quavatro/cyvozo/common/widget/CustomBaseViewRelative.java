/*
 * Abstract RelativeLayout base with keyboard helpers: the two-argument constructor inflates
 * getLayoutId() into this view unless it is -1, then calls initViews, and the one-argument
 * constructor delegates to it with null attributes. No context field is kept, so the keyboard
 * methods use the activity or context passed in.
 */
package com.quavatro.cyvozo.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.logger.AppLogger;

/**
 * 自定义View基类，约束UI结构
 */
public abstract class CustomBaseViewRelative extends RelativeLayout {

    public LayoutInflater inflater;

    public CustomBaseViewRelative(Context context) {
        this(context, null);
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
        } catch (OutOfMemoryError e) {
            AppLogger.error(e.getMessage());
        }
        // Outside the try, so initViews runs even after an OutOfMemoryError during inflation.
        initViews();
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    /**
     * Focuses the field, then requests a forced keyboard; returns showSoftInput's result, or false
     * when anything throws.
     */
    public boolean showKeyboard(Context context, EditText editText) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null activity or no focused view does nothing. Also hides a keyboard shown with
     * SHOW_FORCED by showKeyboard.
     */
    public void hideKeyboardForFocus(Activity context) {
        if (context == null) {
            return;
        }
        try {
            View currentFocus = context.getCurrentFocus();
            // Uses the focused view's window token, so any focused view in the activity works, not
            // only fields of this layout.
            if (currentFocus != null) {
                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
