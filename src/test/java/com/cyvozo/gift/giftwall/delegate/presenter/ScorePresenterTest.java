/*
 * Checks that ScorePresenter hands a score-list answer to its view on the Android main thread,
 * even when the provider emits on a background thread. The view is a java.lang.reflect.Proxy that
 * records the thread of the first setScoreData call. The provider's load emits a null model on a
 * new RxJava thread. After load() the test pumps the Robolectric main looper until a thread is
 * recorded, then compares it with the main looper's thread.
 */
package com.cyvozo.gift.giftwall.delegate.presenter;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftListParam;
import com.cyvozo.gift.giftwall.delegate.model.manager.gift.GiftListProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ScorePresenterTest {

    @Test
    public void aFailedScoreListReachesTheWallOnTheMainThread() throws Exception {
        // The proxy handler may run on any thread, so the result is held in an AtomicReference.
        // compareAndSet keeps only the first call's thread, so a later call cannot overwrite it.
        AtomicReference<Thread> shownOn = new AtomicReference<>();
        GiftWallView wall = (GiftWallView) Proxy.newProxyInstance(GiftWallView.class.getClassLoader(),
                new Class<?>[]{GiftWallView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setScoreData")) {
                        shownOn.compareAndSet(null, Thread.currentThread());
                    }
                    // Any call other than setScoreData is only answered with null and otherwise
                    // ignored.
                    return null;
                });
        // the server's unsuccessful answer comes as a null list, on the request's own thread
        GiftListProvider loader = new GiftListProvider(1, "1") {
            @Override
            public Observable<GiftListModel> load(GiftListParam params) {
                // just(null) emits a single null item in RxJava 1. subscribeOn(newThread) moves
                // that emission off the main thread, so only the presenter's own thread switch can
                // bring setScoreData onto the main thread.
                return Observable.<GiftListModel>just(null).subscribeOn(Schedulers.newThread());
            }
        };
        new ScorePresenter(wall, loader).load();
        // Up to 200 rounds of 10 ms, about two seconds. idle() runs tasks posted to the main
        // looper; without it, a post from the background thread would never execute in the test.
        for (int i = 0; i < 200 && shownOn.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If setScoreData never ran, shownOn is still null and assertSame fails.
        assertSame(Looper.getMainLooper().getThread(), shownOn.get());
    }
}
