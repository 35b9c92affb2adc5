package com.quavatro.cyvozo.common.widget.keyboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.quavatro.cyvozo.common.widget.keyboard.widget.KPSwitchPanelLinearLayout;

/**
 * Shows and hides the soft keyboard, and follows it for a screen with a panel (emoji, more) that
 * takes the keyboard's place: the panel gets the keyboard's last height, and a listener hears when
 * the keyboard comes and goes.
 */
public final class KeyboardUtil {
    private static final String PREFS = "keyboard_util";
    private static final String KEY_HEIGHT = "keyboard_height";
    private static final int DEFAULT_PANEL_HEIGHT_DP = 230;

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(boolean keyboardShown);
    }

    private KeyboardUtil() {
    }

    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }

    public static void showKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(Context context, View view) {
        showKeyboard(view, context);
    }

    public static void show(View view, Context context) {
        showKeyboard(view, context);
    }

    /**
     * The keyboard height last seen, or a default while it was never shown.
     */
    public static int getKeyboardHeight(Context context) {
        int fallback = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        return prefs(context).getInt(KEY_HEIGHT, fallback);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Watches the activity's window: the keyboard counts as shown when it covers more than a
     * fifth of the window. Each change goes to the listener; a new keyboard height is kept and
     * given to the panel. Returns the layout listener, to remove it later.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener bindKeyboardPanel(final Activity activity, View root,
                                                                          final View panel, final KeyboardStateListener listener) {
        if (activity == null) {
            return null;
        }
        final View decor = activity.getWindow().getDecorView();
        if (panel instanceof KPSwitchPanelLinearLayout) {
            ((KPSwitchPanelLinearLayout) panel).refreshHeight(getKeyboardHeight(activity));
        }
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect frame = new Rect();
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                decor.getWindowVisibleDisplayFrame(frame);
                int windowHeight = decor.getRootView().getHeight();
                if (windowHeight <= 0) {
                    return;
                }
                int covered = windowHeight - frame.bottom;
                boolean nowShown = covered > windowHeight / 5;
                if (nowShown) {
                    int saved = prefs(activity).getInt(KEY_HEIGHT, -1);
                    if (covered != saved) {
                        prefs(activity).edit().putInt(KEY_HEIGHT, covered).apply();
                        if (panel instanceof KPSwitchPanelLinearLayout) {
                            ((KPSwitchPanelLinearLayout) panel).refreshHeight(covered);
                        }
                    }
                }
                if (nowShown != shown) {
                    shown = nowShown;
                    if (listener != null) {
                        listener.onKeyboardStateChanged(nowShown);
                    }
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }
}
