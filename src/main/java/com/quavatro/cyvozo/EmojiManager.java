/*
 * Owns the emoji wall shown in a live room: it builds a five-column, two-row grid, loads the emoji
 * list for the current live model into it and sends a picked emoji through EmojiSender. The
 * constructor attaches the hidden grid and registers on EventBus. setLiveModel must come before
 * loadEmojis or reloadEmojis, which read its id. onDestroy detaches the view, drops pending loads
 * and resets the emoji list cache, and a failed send posted on EventBus triggers a fresh request.
 */
package com.quavatro.cyvozo;

import android.view.View;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.http.EmojiListCache;
import com.quavatro.cyvozo.event.EmojiSendFailEvent;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageManager;
import com.quavatro.cyvozo.wall.EmojiSender;
import com.quavatro.cyvozo.wall.EmojiWallCollapsible;
import com.quavatro.cyvozo.wall.EmojiWallControl;
import com.quavatro.cyvozo.wall.EmojiWallView;

import de.greenrobot.event.EventBus;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class EmojiManager {
    private EmojiWallControl wallControl;
    private LiveModel liveModel;
    CompositeSubscription subscriptions = new CompositeSubscription();

    private EmojiWallView emojiWallView;

    public EmojiManager(EmojiWallCollapsible wall) {
        // The wall must also be an EmojiWallControl, or this cast throws ClassCastException.
        wallControl = (EmojiWallControl) wall;
        emojiWallView = new EmojiWallView.Builder(wallControl.getContext())
                .setOnSelect((emoji) -> {
                    EmojiSender.getInstance().send(emoji);
                })
                .setColumns(5)
                .setRows(2)
                .build();
        wallControl.addView(emojiWallView);
        // The wall starts hidden; only a successful loadEmojis makes it visible.
        wallControl.setVisibility(View.GONE);
        onCreate();
    }

    public void setLiveModel(LiveModel model) {
        this.liveModel = model;
    }

    public void onCreate() {
        AppLogger.log("EmojiManager:onCreate:");
        PublicMessageManager.getInstance().setCanRefresh(true);
        // The isRegistered check keeps a repeated onCreate from registering twice.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        if (wallControl != null) wallControl.removeView(emojiWallView);
        wallControl = null;
        // clear unsubscribes pending loads but keeps the composite usable, so later loads can
        // still be added to it.
        if (subscriptions.hasSubscriptions()) subscriptions.clear();
        AppLogger.log("EmojiManager:onDestroy:");
        PublicMessageManager.getInstance().setCanRefresh(false);
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        EmojiListCache.getInstance().resetCache();
    }


    public void loadEmojis() {
        // fetchEmojiList goes through EmojiListCache, while reloadEmojis uses requestEmojiList.
        // Only this path shows the wall, and the null check covers wallControl having been cleared
        // by onDestroy.
        Subscription subscription = EmojiListCache.getInstance().fetchEmojiList(liveModel.id)
                .subscribe(emojiListModel -> {
                            if (wallControl != null) wallControl.setVisibility(View.VISIBLE);
                            emojiWallView.setEmojis(emojiListModel.data);
                        },
                        com.quavatro.cyvozo.common.rx.RxActions.errorAction());
        subscriptions.add(subscription);
    }

    public void reloadEmojis() {
        Subscription subscription = EmojiListCache.getInstance().requestEmojiList(liveModel.id)
                .subscribe(emojiListModel -> {
                            emojiWallView.setEmojis(emojiListModel.data);
                        },
                        com.quavatro.cyvozo.common.rx.RxActions.errorAction());
        subscriptions.add(subscription);
    }

    public boolean isVisible() {
        return wallControl != null && wallControl.getVisibility() == View.VISIBLE;
    }

    public void onEventMainThread(EmojiSendFailEvent event) {
        AppLogger.log("onEventMainThread:send emoji fail");
        reloadEmojis();
    }
}
