/*
 * Clears the input method manager's private view fields by reflection when they hold a view of the
 * given context, so the manager no longer refers to that screen. The other public methods pass
 * their argument on to release.
 */
package com.quavatro.cyvozo.mechanism.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Drops the references the system's input method manager keeps to views of a closing screen, so the
 * screen can be collected.
 */
public class ActivityHelper {

    private static final String[] IMM_VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void release(Context context) {
        if (context == null) {
            return;
        }
        // The manager is looked up through the application context rather than the given one.
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : IMM_VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                // Only a view of this exact context is cleared. A view of another screen stays, so
                // that screen's input state is untouched.
                if (value instanceof View && ((View) value).getContext() == context) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // the field differs between Android versions
            }
        }
    }

    public static void releaseContext(Activity activity) {
        release(activity);
    }

    public static void clearContext(Activity activity) {
        release(activity);
    }

    public static void removeActivity(Activity activity) {
        release(activity);
    }

    /**
     * Anything that is not a Context is ignored.
     */
    public static void releaseObject(Object object) {
        if (object instanceof Context) {
            release((Context) object);
        }
    }
}
