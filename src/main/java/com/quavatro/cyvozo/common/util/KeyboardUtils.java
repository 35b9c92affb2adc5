/*
 * Hides and shows the soft keyboard through the system InputMethodManager, either by window token
 * or through an EditText's own window. showKeyboard first makes the field focusable and gives it
 * focus, because the input method only serves the view that holds focus.
 */
package com.quavatro.cyvozo.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘操作工具类
 */
public class KeyboardUtils {
    public static void hideKeyboard(Activity mActivity, IBinder windowToken) {
        try {
            // Any exception here, such as one from a null mActivity, is printed and swallowed, so
            // the caller gets no sign of failure.
            InputMethodManager imm = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(EditText et, Context context) {
        // This overload has no try/catch; it skips a null service instead.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    public static boolean showKeyboard(Context context, EditText editText) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With SHOW_FORCED the keyboard stays up until it is hidden explicitly. The method
            // returns false when the input method rejects the request or an exception was caught.
            return imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
