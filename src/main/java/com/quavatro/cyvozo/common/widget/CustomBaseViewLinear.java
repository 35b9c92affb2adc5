/*
 * Abstract LinearLayout base plus soft-keyboard helpers. Every constructor stores the context,
 * inflates getLayoutId() into this view unless it is -1, then calls initViews, so these hooks run
 * before any subclass field initializer. Unlike the FrameLayout and RelativeLayout bases,
 * initViews shares the try block with inflation. The keyboard methods take their context as an
 * argument rather than using the field.
 */
package com.quavatro.cyvozo.common.widget;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.logger.AppLogger;

/**
 * 自定义View基类，约束UI结构
 */
public abstract class CustomBaseViewLinear extends LinearLayout {

    /**
     * The context passed to whichever constructor ran, exposed for subclasses.
     */
    public Context context;
    public LayoutInflater inflater;

    public CustomBaseViewLinear(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            // An id of -1 skips inflation, but initViews still runs.
            if (getLayoutId() != -1) {

                inflater.inflate(getLayoutId(), this, true);

            }
            // Skipped when inflation throws OutOfMemoryError, because it sits in the same try
            // block.
            initViews();
        } catch (OutOfMemoryError e) {
            AppLogger.error(e.getMessage());
        }
    }

    public CustomBaseViewLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initViews();
        } catch (OutOfMemoryError e) {
            AppLogger.error(e.getMessage());
        }
    }

    public CustomBaseViewLinear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initViews();
        } catch (OutOfMemoryError e) {
            AppLogger.error(e.getMessage());
        }
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    /**
     * Makes the field focusable in touch mode and focuses it before asking for the keyboard with
     * SHOW_FORCED. Returns what showSoftInput reports, or false if any step throws, for example on
     * a null editText.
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
     * 隐藏键盘
     */
    public void hideKeyboard(Activity context, IBinder token) {
        // Hides the keyboard attached to the given window token with flags 0, which also dismisses
        // one shown with SHOW_FORCED.
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(token, 0);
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
            if (currentFocus != null) {
                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
