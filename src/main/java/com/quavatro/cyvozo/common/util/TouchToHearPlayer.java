/*
 * Holds one shared player, which is a MediaPlayer subclass, together with the source it is playing
 * and up to two of the most recently added TouchToHearView instances. stopAndReset first toggles
 * the newest view if it is still marked as playing, then pauses, stops and resets the player, and
 * finally clears the tracked views and IMChattingView.sharedMessageEntity.
 */
package com.quavatro.cyvozo.common.util;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.quavatro.cyvozo.business.imchat.view.IMChattingView;
import com.quavatro.cyvozo.common.widget.TouchToHearView;

import java.util.ArrayList;
import java.util.List;

public class TouchToHearPlayer extends MediaPlayer {
    private static TouchToHearPlayer instance;
    private String currentSource;
    private List<TouchToHearView> touchToHearViews;

    private TouchToHearPlayer() {
    }

    /**
     * The instance is created lazily. Because the method itself is synchronized, the inner lock
     * and second check are redundant.
     */
    public static synchronized TouchToHearPlayer getInstance() {
        if (instance == null) {
            synchronized (TouchToHearPlayer.class) {
                if (instance == null) {
                    instance = new TouchToHearPlayer();
                }
            }
        }
        return instance;
    }

    public void addView(TouchToHearView touchToHearView) {
        if (this.touchToHearViews == null) {
            this.touchToHearViews = new ArrayList<>();
        }
        // Only two views are kept: with [A, B] already stored, adding C leaves [B, C].
        if (this.touchToHearViews.size() > 1) {
            this.touchToHearViews.remove(0);
        }
        this.touchToHearViews.add(touchToHearView);
    }

    public void setSource(String source) {
        this.currentSource = source;
    }

    public boolean isCurrentSource(String source) {
        // This returns true only when a source has been set and is equal to the argument, so a
        // null argument never matches.
        return (this.currentSource == null || !TextUtils.equals(source, this.currentSource)) ? false : true;
    }

    public List<TouchToHearView> getViews() {
        if (this.touchToHearViews == null) {
            this.touchToHearViews = new ArrayList<>();
        }
        return this.touchToHearViews;
    }

    /**
     * This overrides MediaPlayer.release without calling super, so only the view list and the
     * shared entity are cleared, and getInstance keeps returning the same player.
     */
    public void release() {
        if (this.touchToHearViews != null) {
            this.touchToHearViews.clear();
            this.touchToHearViews = null;
        }
        IMChattingView.sharedMessageEntity = null;
    }

    public void stopAndReset() {
        // The last view is toggled first, while the list still exists, because release in the
        // finally block clears it.
        performLastClick();
        try {
            // This acts on the static instance, which is this object when it was obtained through
            // getInstance. Errors from the player's state are printed, and release still runs.
            instance.pause();
            instance.stop();
            instance.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release();
        }
    }

    private void performLastClick() {
        List<TouchToHearView> views = getViews();
        if (views.size() != 0) {
            TouchToHearView lastView = views.get(views.size() - 1);
            if (lastView.playing) {
                lastView.performClick();
            }
        }
    }
}
