/*
 * Fetches a playlist from a PlaylistProviderImpl created in the constructor and reports the
 * outcome to a PlaylistCallback. Each loadPlaylist call starts its own subscription, moves
 * delivery to the Android main thread, and adds the subscription to a CompositeSubscription owned
 * by the loader. Each emitted value ends in one callback method: onPlaylistLoaded for a non-empty
 * list, and onPlaylistEmpty for a null list, an empty list or an error.
 */
package com.quavatro.cyvozo.business.audio.playlist.presenter;

import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistProvider;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistProviderImpl;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;

import rx.Subscription;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class AudioPlaylistLoader {
    private PlaylistProvider dataSource;
    private PlaylistCallback callback;
    private CompositeSubscription subscriptions;

    public AudioPlaylistLoader(PlaylistCallback callback) {
        this.callback = callback;
        this.dataSource = new PlaylistProviderImpl();
        this.subscriptions = new CompositeSubscription();
    }

    public void loadPlaylist() {
        // observeOn moves onNext and onError to the main thread, so the callback methods may touch
        // UI.
        Subscription subscription = this.dataSource.load()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object t) {
                        onLoaded((ArrayList<PlaylistItem>) t);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and reported as an empty playlist.
                        AppLogger.log("onRegisterError:" + e.toString());
                        callback.onPlaylistEmpty();
                    }

                    public void onLoaded(ArrayList<PlaylistItem> items) {
                        AppLogger.log("onNext:" + items);
                        // Null and empty lists both report onPlaylistEmpty, so the callback never
                        // receives an empty list.
                        if (null != items && !items.isEmpty()) {
                            callback.onPlaylistLoaded(items);
                        } else {
                            callback.onPlaylistEmpty();
                        }
                    }
                });
        subscriptions.add(subscription);
    }
}
