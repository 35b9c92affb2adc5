/*
 * Runs a home-screen bulletin feed as two self-renewing polling loops plus a display timer, all
 * driven through one PublishSubject. start() fetches a first list of ordinary broadcasts, shows
 * one item through BulletinListener.onBulletinList and queues the rest. It then starts an
 * increment loop that keeps fetching ordinary broadcasts from the highest key seen into the same
 * queue, and a timer that passes one queued item to onBulletin every 2080 ms. Alongside, an
 * airborne loop fetches privilege broadcasts after a stored key and hands the first one to
 * AirborneListener. Each loop restarts itself by pushing a BulletinEvent into the subject, so
 * cancelling its current request subscription ends it.
 */
package com.quavatro.cyvozo.business.main.home.model;

import android.util.Log;

import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class BulletinRepository {
    private static final String TAG = "BulletinRepository";

    private BulletinObserver observer;

    /**
     * Carries the BulletinEvents that restart both loops; subscribeEvents routes each event type
     * to its own subscriber.
     */
    private PublishSubject<BulletinEvent> emitter;

    /**
     * Request for the first list; fetchBulletin replaces it on every call.
     */
    private Subscription bulletinGetter;
    /**
     * Current request of the increment loop, reassigned on every cycle; unsubscribing it ends the
     * loop, because the next event is only pushed when this request delivers.
     */
    private Subscription incrementFetcher;
    /**
     * Timer that takes one item from pendingBulletins per tick.
     */
    private Subscription emitTimer;
    /**
     * Current request of the airborne loop, reassigned on every cycle like incrementFetcher.
     */
    private Subscription airborneFetcher;

    private BulletinListener bulletinListener;
    private AirborneListener airborneListener;

    /**
     * Key of the last item in the first list; restartEmitting starts the increment loop from it.
     */
    private long lastTimeKey = 0;
    /**
     * Key restartAirborneFetch sends; it is refreshed from lastAirborneTime on every airborne
     * event.
     */
    private long airborneTimeKey = 0;
    /**
     * Key of the item last passed to onBulletin, first read from lastBulletinTime;
     * onBulletinResponse counts items with a larger key as unseen.
     */
    private long emittedKey = 0;

    /**
     * Runs one increment fetch per PENDING_BULLETINS event, using the key the event carries.
     */
    private Observer<Long> incrementSubscriber = new NamedSubscriber<Long>("FetchIncrementBulletin") {
        @Override
        void handle(Long result) {
            fetchIncrementBulletin(result);
        }
    };

    /**
     * Ignores the event's payload and re-reads lastAirborneTime, so each fetch starts from the key
     * last saved by onAirborneData, or the stored default when none was saved.
     */
    private Observer<Long> airborneSubscriber = new NamedSubscriber<Long>("FetchAirborneBulletin") {
        @Override
        void handle(Long result) {
            airborneTimeKey = lastAirborneTime.get();
            fetchAirborneBulletin(airborneTimeKey);
        }
    };

    private Observer<Object> rankTopSubscriber = new NamedSubscriber<Object>("FetchRankTop") {
        @Override
        void handle(Object result) {

        }
    };

    /**
     * Items waiting for the emit timer; onBulletinResponse and onIncrementResponse add to it, and
     * pollBulletin removes one per tick.
     */
    private LinkedBlockingQueue<HomeBroadcastContentModel.HomeBroadcastItemData> pendingBulletins = new LinkedBlockingQueue<>();
    private PreferenceHelper.LongPreference lastBulletinTime = PreferenceHelper.longPreference(
            "home.last.bulletin.time_key",
            0L);
    private PreferenceHelper.LongPreference lastAirborneTime;

    private CompositeSubscription subscriptions;

    /**
     * Both stored keys are loaded before subscribeEvents runs. subscribeEvents is called only
     * here, so the event routes are set up once per instance.
     */
    public BulletinRepository() {
        emittedKey = lastBulletinTime.get();
        lastAirborneTime = PreferenceHelper.longPreference(
                "home.last.airborne.time_key",
                0L);
        airborneTimeKey = lastAirborneTime.get();

        emitter = PublishSubject.create();
        subscriptions = new CompositeSubscription();
        subscribeEvents();
    }

    /**
     * Passes on only events of pbBroadcastType whose payload is an instance of subject, so an
     * event with a null payload is dropped. Each subscription joins subscriptions so that
     * unsubscribeAll removes it.
     */
    private <T> void subscribeTo(int pbBroadcastType, Class<T> subject, Observer<T> observer) {
        Subscription subscription = emitter
                .filter(event -> matchesEvent(pbBroadcastType, subject, event))
                .map(event -> extractPayload(event))
                .cast(subject)
                .subscribe(observer);
        subscriptions.add(subscription);
    }

    private static Boolean matchesEvent(int targetType, Class subject, BulletinEvent event) {
        return targetType == event.type && subject.isInstance(event.payload);
    }

    private static Object extractPayload(BulletinEvent event) {
        return event.payload;
    }

    /**
     * fetchBulletin restarts the first-list request and, once it answers, the increment loop and
     * the emit timer; restartAirborneFetch restarts the airborne loop.
     */
    public void start() {
        fetchBulletin();
        restartAirborneFetch();
    }

    /**
     * Stops the requests and the timer but keeps the subject subscriptions, so a later start() can
     * set the loops going again.
     */
    public void pause() {
        Log.i(TAG, "------- pause");
        if (bulletinGetter != null) {
            bulletinGetter.unsubscribe();
        }
        cancelFetches();
    }

    /**
     * Also unsubscribes the CompositeSubscription. An unsubscribed CompositeSubscription
     * unsubscribes anything added later, and subscribeEvents is not called again, so after release
     * the event-driven loops cannot run on this instance.
     */
    public void release() {
        cancelFetches();
        unsubscribeAll();

        try {
            pendingBulletins.clear();
        } catch (Exception ignored) {
        }

        if (bulletinGetter != null) {
            bulletinGetter.unsubscribe();
            Log.i(TAG, "mBulletinGetter.unsubscribe()");
        }
    }

    private void cancelFetches() {
        cancelPendingFetches();
        cancelAirborneFetch();
    }

    private void subscribeEvents() {
        subscribeTo(BulletinEvent.Type.PENDING_BULLETINS, Long.class, incrementSubscriber);
        subscribeTo(BulletinEvent.Type.AIRBORNE_BULLETINS, Long.class, airborneSubscriber);
    }

    private void unsubscribeAll() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    public void setBulletinListener(BulletinListener l) {
        bulletinListener = l;
    }

    public void setAirborneListener(AirborneListener l) {
        airborneListener = l;
    }

    public void setObserver(BulletinObserver l) {
        observer = l;
    }

    /**
     * Cancels the previous request, loop and timer first, so two increment loops or two timers
     * never run at once. An error becomes a null model, so onBulletinResponse still runs and
     * restarts emitting.
     */
    private void fetchBulletin() {
        if (bulletinGetter != null) {
            bulletinGetter.unsubscribe();
            Log.i(TAG, "getBulletin,mBulletinGetter.unsubscribe()");
        }

        cancelPendingFetches();
        Log.w(TAG, "------ getBulletin, start response");

        bulletinGetter = HomeContentNetManager.getBroadcastsBefore(0L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> fallbackOnError(e))
                .subscribe(model -> onBulletinResponse(model), e -> onBulletinError(e));
    }

    private static Observable<HomeBroadcastContentModel> fallbackOnError(Throwable e) {
        Log.w(TAG, "------ getBulletin, response is null");
        return Observable.just((HomeBroadcastContentModel) null);
    }

    /**
     * Without usable data only restartEmitting runs, and lastTimeKey stays as it was.
     */
    private void onBulletinResponse(HomeBroadcastContentModel data) {
        Log.w(TAG, "------ getBulletin, response");
        if (data != null
                && data.data != null
                && data.data.ordinaryBroadcasts != null) {
            List<HomeBroadcastContentModel.HomeBroadcastItemData> datas = data.data.ordinaryBroadcasts;
            Log.w(TAG, "------ getBulletin, size : " + datas.size());
            List<HomeBroadcastContentModel.HomeBroadcastItemData> originList;
            // A list of zero or one item is shown as it is, and nothing is queued.
            if (datas.size() <= 1) {
                originList = new ArrayList<>(datas);
            } else {
                // Counts the items newer than emittedKey and takes that many from the end of the
                // list. Example: keys 10, 20, 30, 40, 50 with emittedKey 25 give newCount 3, so 30
                // goes to originList and 40 and 50 are queued.
                int newCount = 0;
                for (HomeBroadcastContentModel.HomeBroadcastItemData itemData : datas) {
                    if (itemData.time_key > emittedKey) {
                        ++newCount;
                    }
                    Log.w(TAG, "------ getBulletin, show key = " + itemData.time_key);
                }
                // When no item is newer, the last item is still shown.
                newCount = Math.max(newCount, 1);

                // Show the first unseen item right away, queue the rest for the emit timer
                List<HomeBroadcastContentModel.HomeBroadcastItemData> handlerDatas = datas.subList(datas.size() - newCount, datas.size());
                originList = new ArrayList<>();
                int displayCount = 0;
                for (HomeBroadcastContentModel.HomeBroadcastItemData itemData : handlerDatas) {
                    if (displayCount < 1) {
                        originList.add(itemData);
                        ++displayCount;
                    } else {
                        Log.w(TAG, "----- getBulletin, enqueue key = " + itemData.time_key);
                        pendingBulletins.offer(itemData);
                    }
                    Log.i(TAG, "----- getBulletin, enqueue key = " + itemData.gift_name);
                }
            }

            // The key of the last list item, 50 in the example above, becomes the start key of the
            // increment loop.
            if (!datas.isEmpty()) {
                lastTimeKey = datas.get(datas.size() - 1).time_key;
            }

            if (bulletinListener != null) {
                bulletinListener.onBulletinList(originList);
            }
        }
        // Also runs for null or empty data, so the increment loop and the timer restart after
        // every first-list attempt.
        restartEmitting();
    }

    private static void onBulletinError(Throwable e) {
        Log.w(TAG, "----- getBulletin, failed", e);
    }

    /**
     * One cycle: fetch, queue the results, wait 5 s, then push a PENDING_BULLETINS event with the
     * new key, which calls this method again through incrementSubscriber. A failed request reuses
     * the same key, so errors do not stop the loop.
     */
    private void fetchIncrementBulletin(long timeKey) {
        Log.w(TAG, "------ getIncrementBulletin, timeKey = " + timeKey);
        incrementFetcher = HomeContentNetManager.getBroadcastsBefore(timeKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(data -> onIncrementResponse(timeKey, data))
                .onErrorResumeNext(e -> onIncrementError(timeKey, e))
                .delay(5000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> scheduleNextIncrement(time));
    }

    /**
     * Returns the larger of the request key and the largest item key. Example: a request with 50
     * that returns items 55 and 60 gives 60; an empty or null response gives 50.
     */
    private Long onIncrementResponse(long fallbackTimeKey, HomeBroadcastContentModel data) {
        Log.w(TAG, "------ getIncrementBulletin, response");
        long timeKey = 0;
        if (data != null && data.data != null && data.data.ordinaryBroadcasts != null) {
            for (HomeBroadcastContentModel.HomeBroadcastItemData itemData : data.data.ordinaryBroadcasts) {
                pendingBulletins.offer(itemData);
                timeKey = Math.max(timeKey, itemData.time_key);
                Log.w(TAG, "------ getIncrementBulletin, enqueue : " + itemData.time_key);
            }
        }
        return Math.max(fallbackTimeKey, timeKey);
    }

    private static Observable<Long> onIncrementError(long fallbackTimeKey, Throwable e) {
        Log.w(TAG, "------ getIncrementBulletin error");
        return Observable.just(Long.valueOf(fallbackTimeKey));
    }

    private void scheduleNextIncrement(Long timeKey) {
        Log.w(TAG, "------ getIncrementBulletin, schedule next request");
        emitter.onNext(BulletinEvent.ofIncrement(timeKey));
    }

    /**
     * Cancels first, so an older loop and timer never run beside the new ones.
     */
    private void restartEmitting() {
        cancelPendingFetches();
        emitter.onNext(BulletinEvent.ofIncrement(lastTimeKey));
        startEmitTimer();
    }

    private void cancelPendingFetches() {
        if (emitTimer != null) {
            emitTimer.unsubscribe();
            emitTimer = null;
        }

        if (incrementFetcher != null) {
            incrementFetcher.unsubscribe();
            incrementFetcher = null;
        }
    }

    /**
     * The queue is polled before the switch to the main thread, and emitBulletin runs on the main
     * thread.
     */
    private void startEmitTimer() {
        emitTimer = Observable.interval(2080L, 2080L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .map(timex -> pollBulletin(timex))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> emitBulletin(data), e -> logEmitError(e));
    }

    /**
     * Returns null when the queue is empty, and emitBulletin ignores null.
     */
    private HomeBroadcastContentModel.HomeBroadcastItemData pollBulletin(Long time) {
        try {
            return pendingBulletins.poll();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * An item polled while no listener is set is consumed and lost. Otherwise its key becomes
     * emittedKey and is saved to lastBulletinTime, so the next first list treats only later items
     * as unseen.
     */
    private void emitBulletin(HomeBroadcastContentModel.HomeBroadcastItemData itemData) {
        if (itemData != null && bulletinListener != null) {
            emittedKey = itemData.time_key;
            bulletinListener.onBulletin(itemData);
            Log.w(TAG, "------ emitBulletin, key = " + emittedKey);
            lastBulletinTime.set(emittedKey);
        }
    }

    private static void logEmitError(Throwable e) {
        Log.w(TAG, "------ emitBulletin, error  = " + e.getMessage());
    }

    /**
     * Uses the same restart scheme as the increment loop: after a response or an error and a 5 s
     * delay, postAirborneFetch pushes an AIRBORNE_BULLETINS event and airborneSubscriber starts
     * the next fetch. There is no observeOn after delay, so the event is pushed from the delay's
     * thread.
     */
    private void fetchAirborneBulletin(long timeKey) {
        Log.i(TAG, "------ getAirborneBulletin, key = " + timeKey);
        airborneFetcher = HomeContentNetManager.getBroadcastsAfter(timeKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(data -> onAirborneResponse(data))
                .map(data -> onAirborneData(timeKey, data))
                .onErrorResumeNext(e -> onAirborneError(timeKey, e))
                .delay(5000L, TimeUnit.MILLISECONDS)
                .subscribe(
                        key -> postAirborneFetch(key),
                        e -> logAirborneError(e)
                );
    }

    /**
     * Only the first privilege broadcast reaches the listener; a missing or empty list notifies no
     * one.
     */
    private void onAirborneResponse(HomeBroadcastContentModel data) {
        Log.w(TAG, "------ getAirborneBulletin, response");
        if (data != null
                && data.data != null
                && data.data.privilegeBroadcasts != null
                && data.data.privilegeBroadcasts.size() != 0) {
            Log.w(TAG, "------ getAirborneBulletin, receive : " + data.data.privilegeBroadcasts.get(0).time_key);
            if (airborneListener != null) {
                airborneListener.onAirborne(data.data.privilegeBroadcasts.get(0));
            }
        }
    }

    /**
     * Saves the first item's key, so the next cycle continues from it when it re-reads
     * lastAirborneTime. With no item, it returns the request key unchanged.
     */
    private Long onAirborneData(long fallbackTimeKey, HomeBroadcastContentModel data) {
        if (data != null
                && data.data != null
                && data.data.privilegeBroadcasts != null
                && data.data.privilegeBroadcasts.size() != 0) {

            HomeBroadcastContentModel.HomeBroadcastItemData itemData = data.data.privilegeBroadcasts.get(0);
            lastAirborneTime.set(itemData.time_key);
            return itemData.time_key;
        }
        return fallbackTimeKey;
    }

    private static Observable<Long> onAirborneError(long fallbackTimeKey, Throwable e) {
        return Observable.just(Long.valueOf(fallbackTimeKey));
    }

    private void postAirborneFetch(Long timeKey) {
        emitter.onNext(BulletinEvent.ofAirborne(timeKey));
    }

    private static void logAirborneError(Throwable e) {
        Log.e(TAG, "------ getAirborneBulletin, error = " + e.getMessage());
    }

    /**
     * Cancels any running airborne request before starting a new cycle, so only one airborne loop
     * runs.
     */
    private void restartAirborneFetch() {
        cancelAirborneFetch();
        emitter.onNext(new BulletinEvent(BulletinEvent.Type.AIRBORNE_BULLETINS, airborneTimeKey));
    }

    private void cancelAirborneFetch() {
        if (airborneFetcher != null) {
            airborneFetcher.unsubscribe();
            Log.i(TAG, "mAirborneFetcher.unsubscribe()");
            airborneFetcher = null;
        }
    }

    /**
     * Message sent on emitter: type picks the route in subscribeTo, and payload is the key passed
     * on.
     */
    private static class BulletinEvent {
        public int type;
        public Object payload;

        public static BulletinEvent ofIncrement(Long timeKey) {
            return new BulletinEvent(Type.PENDING_BULLETINS, timeKey);
        }

        public static BulletinEvent ofAirborne(Long timeKey) {
            return new BulletinEvent(Type.AIRBORNE_BULLETINS, timeKey);
        }

        public BulletinEvent(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        interface Type {
            int PENDING_BULLETINS = 0;
            int AIRBORNE_BULLETINS = 1;
        }
    }

    public interface BulletinListener {
        void onBulletin(HomeBroadcastContentModel.HomeBroadcastItemData itemData);

        void onBulletinList(List<HomeBroadcastContentModel.HomeBroadcastItemData> datas);
    }

    public interface AirborneListener {
        void onAirborne(HomeBroadcastContentModel.HomeBroadcastItemData itemData);
    }

    public interface BulletinObserver {
    }

    /**
     * Sends each value to handle and logs errors under its name; completion is ignored.
     */
    private abstract static class NamedSubscriber<T> implements Observer<T> {
        private final String name;

        NamedSubscriber(String name) {
            this.name = name;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "Error for " + name + ", cause by : " + e.getMessage());
        }

        @Override
        public void onNext(T result) {
            handle(result);
        }

        abstract void handle(T result);
    }
}
