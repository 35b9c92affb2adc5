/*
 * Loads a playlist from a PlaylistLoaderImpl and passes the outcome to a PlaylistView on the
 * Android main thread. loadPlaylist may be called repeatedly; each call adds its subscription to
 * one CompositeSubscription, and release unsubscribes all of them at once. Callers should call
 * release when the view goes away, so no pending load reaches the view afterwards. A non-empty
 * list goes to onPlaylistLoaded, while a null list, an empty list or an error goes to
 * onPlaylistEmpty.
 */
package com.quavatro.cyvozo.business.audio.playlist.presenter;

import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistLoader;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistLoaderImpl;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;

import rx.Subscription;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class AudioPlaylistPresenter {
    private PlaylistView view;
    private PlaylistLoader dataSource;
    private CompositeSubscription subscriptions;

    public AudioPlaylistPresenter(PlaylistView view) {
        this.view = view;
        this.dataSource = new PlaylistLoaderImpl();
        this.subscriptions = new CompositeSubscription();
    }

    public void loadPlaylist() {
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
                        AppLogger.e("onRegisterError:" + e.toString());
                        view.onPlaylistEmpty();
                    }

                    public void onLoaded(ArrayList<PlaylistItem> items) {
                        if (null != items && !items.isEmpty()) {
                            view.onPlaylistLoaded(items);
                        } else {
                            view.onPlaylistEmpty();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    public void release(){
        if(null != this.subscriptions) {
            // Once the composite is unsubscribed, RxJava also unsubscribes any subscription added
            // to it later, so a loadPlaylist call after release is cancelled as soon as it is
            // added.
            this.subscriptions.unsubscribe();
        }
    }
}
