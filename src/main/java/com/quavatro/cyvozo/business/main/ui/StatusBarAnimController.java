/*
 * Process-wide singleton, created eagerly, that holds a status bar view and two animators;
 * stopAnimations cancels whichever animators are running and then drops all three references.
 */
package com.quavatro.cyvozo.business.main.ui;

import android.animation.ObjectAnimator;

import com.quavatro.cyvozo.base.ui.statusbar.StatusBarView;

public class StatusBarAnimController {

    private static StatusBarAnimController instance = new StatusBarAnimController();

    private StatusBarView statusBarView;
    private ObjectAnimator barAnimatorPrimary;
    private ObjectAnimator barAnimatorSecondary;

    private StatusBarAnimController() {

    }

    public static StatusBarAnimController getInstance() {
        return instance;
    }

    public void stopAnimations() {
        if (barAnimatorSecondary != null && barAnimatorSecondary.isRunning()) {
            barAnimatorSecondary.cancel();
        }
        if (barAnimatorPrimary != null && barAnimatorPrimary.isRunning()) {
            barAnimatorPrimary.cancel();
        }
        // Cleared after cancelling whether or not either animator was running, so every call
        // leaves all three fields null.
        barAnimatorPrimary = null;
        barAnimatorSecondary = null;
        statusBarView = null;
    }
}
