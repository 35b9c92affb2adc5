/*
 * Builds two gift display containers, one for continue gifts and one for full-screen gifts, along
 * with the presenters that drive them, then forwards lifecycle calls to those presenters. The
 * Context is held only weakly, so both view factories return null once it is gone. Call
 * createContinueGiftView before createContinueGiftPresenter, because the presenter is built around
 * the container that the first call stores. The full-screen presenter is created inside
 * createFullScreenView, so getFullScreenPresenter returns null until that method has run. Each
 * lifecycle method skips any presenter that has not been created yet.
 */
package com.cyvozo.gift.message;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvozo.gift.common.ViewUtils;
import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.continuegift.ContinueGiftViewContainer;
import com.cyvozo.gift.fullscreen.FullScreenGiftContainer;
import com.cyvozo.gift.fullscreen.FullScreenGiftContainerPresenter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.lang.ref.WeakReference;

public class BottomPanelView {

    private String tag;
    private UserModel user;
    private String roomId;
    private ContinueGiftViewContainer continueGiftContainer;
    /**
     * Held weakly. If the Context has been collected, both create methods return null and build
     * nothing.
     */
    private WeakReference<Context> contextRef;
    private ContinueGiftPresenter continueGiftPresenter;
    private FullScreenGiftContainerPresenter fullScreenPresenter;

    public BottomPanelView(Context context, String tag, UserModel user, String roomId) {
        this.tag = tag;
        this.user = user;
        this.roomId = roomId;
        this.contextRef = new WeakReference<Context>(context);
    }

    public ViewGroup createContinueGiftView() {
        if (contextRef.get() == null) return null;
        continueGiftContainer = new ContinueGiftViewContainer(contextRef.get(), tag);
        continueGiftContainer.setId(ViewUtils.generateId());
        return continueGiftContainer;
    }

    public ContinueGiftPresenter createContinueGiftPresenter() {
        // Passes in whatever continueGiftContainer holds at this moment, which is null unless
        // createContinueGiftView ran first. The presenter is also stored so that the lifecycle
        // methods can reach it.
        return continueGiftPresenter = new ContinueGiftPresenter(tag, continueGiftContainer, user, roomId);
    }

    public ViewGroup createFullScreenView() {
        if (contextRef.get() == null) return null;
        // A fresh presenter is made on each call and replaces the stored one. The view is wired to
        // it before being returned, so the getter and the view share the same instance.
        fullScreenPresenter = new FullScreenGiftContainerPresenter(user);
        final FullScreenGiftContainer fullScreenGiftContainer = new FullScreenGiftContainer(contextRef.get());
        fullScreenGiftContainer.setPresenter(fullScreenPresenter);
        fullScreenGiftContainer.setId(ViewUtils.generateId());
        return fullScreenGiftContainer;
    }

    public FullScreenGiftContainerPresenter getFullScreenPresenter() {
        return fullScreenPresenter;
    }

    /**
     * Each lifecycle method calls the continue-gift presenter first, then the full-screen one, and
     * skips either one while it is null.
     */
    public void onPause() {
        if (continueGiftPresenter != null) {
            continueGiftPresenter.onPause();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.onPause();
        }
    }

    public void onResume() {
        if (continueGiftPresenter != null) {
            continueGiftPresenter.onResume();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.onResume();
        }
    }

    public void onStop() {
        if (continueGiftPresenter != null) {
            continueGiftPresenter.onStop();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.onStop();
        }
    }

    public void onDestroy() {
        if (continueGiftPresenter != null) {
            continueGiftPresenter.onDestroy();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.onDestroy();
        }
    }

    /**
     * Only presenters created after this call receive the new user; those already built keep the
     * reference they were given.
     */
    public void setUser(UserModel user) {
        this.user = user;
    }

}
