/*
 * Keeps a single floating view and moves it into the content frame of whichever activity is in
 * front. Application lifecycle callbacks, registered once when a view is first set, record the
 * resumed activity, attach the view on resume while showing, and take it out of an activity's
 * content on pause. setFloatingView and setShowing attach at once when an activity is already
 * known, so the order of those two calls does not matter. remove clears the view and the showing
 * flag together, so later resumes have nothing to attach.
 */
package com.quavatro.cyvozo.common.widget.floatingview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.base.utils.ContextUtils;

import java.lang.ref.WeakReference;

/**
 * Keeps the one floating window and puts it on whichever page is in front: when a page resumes the window
 * moves into that page's content, when it pauses the window leaves it.
 */
public final class FloatingWindowManager {
    /**
     * Single shared instance; all fields below are per-process state.
     */
    private static final FloatingWindowManager INSTANCE = new FloatingWindowManager();

    /**
     * The one floating view; each attach first removes it from its old parent, since a view can
     * have only one parent at a time.
     */
    private View floatingView;
    private FloatingListener floatingListener;
    private volatile boolean showing;
    private volatile boolean active = true;
    /**
     * Last resumed activity, held weakly so this singleton does not keep a finished activity
     * alive; cleared when that activity is destroyed.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    /**
     * Set only once registration succeeded, so a call made before the application is available is
     * retried on the next setFloatingView.
     */
    private boolean callbacksRegistered;

    private FloatingWindowManager() {
    }

    public static FloatingWindowManager getInstance() {
        return INSTANCE;
    }

    public View getFloatingView() {
        return floatingView;
    }

    public void setFloatingView(View view) {
        // A different view replacing the current one is taken off its page first, so the old one
        // does not stay on screen.
        if (floatingView != null && floatingView != view) {
            detach(floatingView);
        }
        floatingView = view;
        registerCallbacks();
        Activity activity = current.get();
        // Attaches only while showing; otherwise the next setShowing(true) or resume does it.
        if (activity != null && showing) {
            attach(activity);
        }
    }

    public boolean isShowing() {
        // Needs a view too, so showing set before any view exists still reports false.
        return showing && floatingView != null;
    }

    /** A room that the user left himself (its back) is not shown floating. */
    public void setShowing(boolean showing) {
        // A manual exit wins: setShowing(true) then stores false and nothing is attached.
        this.showing = showing && !FloatingViewManager.getInstance().isManualExit();
        Activity activity = current.get();
        if (this.showing && activity != null) {
            attach(activity);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public FloatingListener getFloatingListener() {
        return floatingListener;
    }

    public void setFloatingListener(FloatingListener listener) {
        this.floatingListener = listener;
    }

    /** Takes the window off the screen and forgets it. */
    public void remove() {
        // The view is read before the field is cleared so it can still be detached, and with the
        // field null a later resume has nothing to attach.
        View view = floatingView;
        showing = false;
        floatingView = null;
        if (view != null) {
            detach(view);
        }
    }

    private void registerCallbacks() {
        if (callbacksRegistered) {
            return;
        }
        Application app = ContextUtils.getApp();
        // Without an application there is no lifecycle to follow; the flag stays false so
        // registration is tried again later.
        if (app == null) {
            return;
        }
        callbacksRegistered = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Recorded on every resume, even while not showing, so a later setShowing or
                // setFloatingView knows where to attach.
                current = new WeakReference<>(activity);
                if (isShowing()) {
                    attach(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                View view = floatingView;
                // Only the activity whose content holds the view removes it; a pause of any other
                // page leaves the view where it is.
                if (view != null && view.getParent() == contentOf(activity)) {
                    detach(view);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A destroyed activity that is no longer the current one leaves the reference to
                // the newer page untouched.
                if (current.get() == activity) {
                    current = new WeakReference<>(null);
                }
            }
        });
    }

    private static ViewGroup contentOf(Activity activity) {
        // The activity's android.R.id.content frame, or null when it has no window.
        return activity.getWindow() != null ? (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content) : null;
    }

    void attach(Activity activity) {
        View view = floatingView;
        ViewGroup content = contentOf(activity);
        // Nothing to do without a view or a content frame, and re-adding to the frame it is
        // already in is skipped.
        if (view == null || content == null || view.getParent() == content) {
            return;
        }
        detach(view);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) { // its own size, in the page's bottom-right corner, above a bottom tab bar
            FrameLayout.LayoutParams corner = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            // Margins are dp turned into pixels: at density 3 the view sits 39 px from the end and
            // 192 px from the bottom.
            float density = view.getResources().getDisplayMetrics().density;
            corner.setMarginEnd((int) (13 * density));
            corner.bottomMargin = (int) (64 * density);
            lp = corner;
        }
        // Only a view without layout params gets the corner placement; params it already carries
        // are kept.
        content.addView(view, lp);
        if (view instanceof FloatingMagnetView) {
            ((FloatingMagnetView) view).onAttachActivity(activity);
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
