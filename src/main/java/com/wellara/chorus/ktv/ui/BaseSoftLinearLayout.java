/*
 * Base for LinearLayout views that inflate a layout named by the subclass into themselves during
 * construction and then call the subclass's initView hook. It also offers two static helpers that
 * hide or show the soft keyboard through InputMethodManager. Each constructor stores the context
 * and inflater before inflating, so initView can use them. A layout id of -1 skips inflation, but
 * initView still runs.
 */
package com.wellara.chorus.ktv.ui;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public abstract class BaseSoftLinearLayout extends LinearLayout {

    public LayoutInflater inflater;
    public Context context;

    /**
     * 该方法用在代码中直接new一个对象;
     */
    public BaseSoftLinearLayout(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // getLayoutId and initView run inside this superclass constructor, so subclass field
        // initializers have not run yet when they are called. This constructor catches only
        // OutOfMemoryError, so any other exception from inflation or initView reaches the caller.
        try {
            if (getLayoutId() != -1) {
                // Passing attachToRoot true adds the inflated views as children of this layout
                // rather than returning a detached tree.
                inflater.inflate(getLayoutId(), this, true);
            }
            initView();
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 该方法就是在XML中使用的时候调用。
     */
    public BaseSoftLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initView();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 在XML中使用且带默认样式时调用。
     */
    public BaseSoftLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initView();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public abstract int getLayoutId();

    public abstract void initView();


    public static void hideSoftInput(Activity activity, IBinder windowToken) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard for the window that owns windowToken. Unlike showSoftInput, nothing
        // here is caught.
        inputMethodManager.hideSoftInputFromWindow(windowToken,
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }


    public static boolean showSoftInput(Context context, EditText edit) {
        try {
            edit.setFocusable(true);
            edit.setFocusableInTouchMode(true);
            // The edit text is made focusable and given focus before the keyboard is requested.
            // The result is the manager's return value, or false if any step throws.
            edit.requestFocus();
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }
}
