/*
 * Feeds a home-screen gift broadcast display in two stages: a full fetch hands the whole list to
 * the listener, then two timers run until they are paused or stopped. A poll timer fires every
 * five seconds and requests entries newer than lastTimeKey, which are pushed into a priority
 * queue. An emit timer takes at most one entry per second from that queue and passes it to the
 * listener. fetchFullList must run first, because the timers are started from its success path;
 * pause, resume, stopAll and release then control them. Listener callbacks and the response
 * handlers that update the shared fields run on the Android main thread.
 */
package com.quavatro.cyvozo.business.main.home.model;

import android.util.Log;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class GiftBroadcastRepository {

    /**
     * Every callback runs on the main thread. onGiftsReceived fires once per successful full
     * fetch, and onGiftEmitted fires once per non-null queued entry. onError receives either the
     * request's exception or null when the full response has no data.
     */
    public interface BroadcastListener {
        //处理第一次接口请求的数据
        void onGiftsReceived(ArrayList<HomeBroadcastContentModel.HomeBroadcastItemData> data);

        //处理单个礼物的定时发射
        void onGiftEmitted(HomeBroadcastContentModel.HomeBroadcastItemData data);

        void onError(Throwable throwable);
    }

    private BroadcastListener listener;

    public GiftBroadcastRepository(BroadcastListener listener) {
        this.listener = listener;
    }

    //定时器
    private Subscription pollSubscription;
    //增量轮询
    private Subscription incrementalSubscription;
    //完全轮询
    private Subscription fullFetchSubscription;
    //单个礼物发射
    private Subscription emitSubscription;

    //直播飘屏容器
    private PriorityBlockingQueue<HomeBroadcastContentModel.HomeBroadcastItemData> broadcastQueue = new PriorityBlockingQueue<>();

    //增量请求的延迟秒数, 由服务器返回
    private int fetchDelay = 0;
    //当前拉取到的数据的时间戳
    private long lastTimeKey = 0;

    //清除所有的队列和定时器
    public void stopAll() {
        if (broadcastQueue != null) {
            broadcastQueue.clear();
        }
        // The queue is dropped rather than only emptied, so after stopAll only fetchFullList
        // creates a queue again; resume alone leaves pollNextGift with no queue to poll.
        broadcastQueue = null;
        cancelTimers();
        // The full fetch is cancelled too, so a response still in flight cannot call
        // handleFullResponse and restart the timers.
        if (fullFetchSubscription != null) {
            fullFetchSubscription.unsubscribe();
            fullFetchSubscription = null;
        }
    }

    /**
     * Stops both timers and any pending incremental request, but keeps the queue, lastTimeKey and
     * fetchDelay, so resume() continues from where polling left off.
     */
    public void pause() {
        cancelTimers();
    }

    /**
     * Starts fresh timers without a new full fetch; if no full response has set lastTimeKey yet,
     * polling starts from 0.
     */
    public void resume() {
        restartTimers();
    }

    public void release() {
        Log.e("GiftRepository", "release");
        // Stops all work as stopAll does, then detaches the listener.
        stopAll();
        this.listener = null;
    }

    //拉取全量的数据
    public void fetchFullList() {
        // The queue is recreated if stopAll dropped it, then emptied. Timers and any earlier full
        // fetch are cancelled so that only one set of timers runs once the new response arrives.
        if (broadcastQueue == null) {
            broadcastQueue = new PriorityBlockingQueue<>();
        }
        broadcastQueue.clear();
        cancelTimers();
        if (fullFetchSubscription != null) {
            fullFetchSubscription.unsubscribe();
            fullFetchSubscription = null;
        }
        AppLogger.e("GiftRepository", "拉取全量数据，清空所有Subscription，清空队列 ：" + broadcastQueue);

        // checkSuccess runs inside map on the io thread, so a failed response becomes onError and
        // reaches listener.onError with an exception carrying error_msg.
        fullFetchSubscription =
                getFullRequest()
                        .map(new Func1<HomeBroadcastContentModel, HomeBroadcastContentModel>() {
                            @Override
                            public HomeBroadcastContentModel call(HomeBroadcastContentModel broadcastContentModel) {
                                return checkSuccess(broadcastContentModel);
                            }
                        })
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<HomeBroadcastContentModel>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                listener.onError(e);
                            }

                            @Override
                            public void onNext(HomeBroadcastContentModel response) {
                                handleFullResponse(response);
                            }

                            //处理全量数据
                            private void handleFullResponse(HomeBroadcastContentModel response) {
                                // An empty data list still counts as success: the listener gets an
                                // empty list and the timers start, with lastTimeKey left
                                // unchanged.
                                if (response == null || response.data == null) {
                                    listener.onError(null);
                                } else {
                                    ArrayList<HomeBroadcastContentModel.HomeBroadcastItemData>
                                            dataList = response.data.ordinaryBroadcasts;
                                    if (dataList == null) {
                                        dataList = new ArrayList<>();
                                    }

                                    //当前拉到的最新的数据
                                    if (!dataList.isEmpty()) {
                                        // The first entry's time_key becomes the start point for
                                        // incremental polls; for example, a first entry with
                                        // time_key 5000 makes the next poll call
                                        // getBroadcastsSince(5000).
                                        lastTimeKey = dataList.get(0).time_key;
                                    }

                                    //Step 1 : 分发全量数据
                                    listener.onGiftsReceived(dataList);

                                    //Step 2 : 处理完毕启动增量定时器
                                    startPolling();

                                    //Step 3 : 启动单个礼物发射
                                    startEmitting();
                                }
                            }
                        });
    }

    //通过isSuccess()判断是否请求成功, 失败时抛出异常
    private static HomeBroadcastContentModel checkSuccess(HomeBroadcastContentModel responseModel) {
        if (!responseModel.isSuccess()) {
            // Throwing inside map turns an unsuccessful response into an onError signal instead of
            // an onNext.
            throw new RuntimeException(responseModel.error_msg);
        }
        return responseModel;
    }

    private void restartTimers() {
        // Cancelling first keeps a second pair of intervals from running alongside the old one.
        cancelTimers();
        startPolling();
        startEmitting();
    }

    //清除所有的Subscription
    private void cancelTimers() {
        // Each subscription is set to null after unsubscribing, so fetchIncremental's guard and
        // later restarts start from a clean state.
        if (emitSubscription != null) {
            emitSubscription.unsubscribe();
            emitSubscription = null;
        }

        if (incrementalSubscription != null) {
            incrementalSubscription.unsubscribe();
            incrementalSubscription = null;
        }

        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
            pollSubscription = null;
        }
    }


    /**
     * Start polling
     */
    private void startPolling() {
        // The initial delay of 0 makes the first tick fire as soon as polling starts; later ticks
        // follow every 5 seconds.
        pollSubscription = Observable.interval(0L, 5L, TimeUnit.SECONDS)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(x -> {
                    // Every tick calls fetchIncremental, which starts a new request unless the
                    // previous one is still pending.
                    onPollTick(x);
                });
    }

    /**
     * The tick number is ignored.
     */
    private void onPollTick(Long tick) {
        fetchIncremental();
    }


    private void startEmitting() {
        // The first tick comes after one second and then one per second, so at most one gift
        // reaches the listener per second whatever the queue size. An empty queue yields a null
        // that emitItem ignores.
        emitSubscription = Observable.interval(1L, 1L, TimeUnit.SECONDS)
                .flatMap(new Func1<Long, Observable<HomeBroadcastContentModel.HomeBroadcastItemData>>() {
                    @Override
                    public Observable<HomeBroadcastContentModel.HomeBroadcastItemData> call(Long tick) {
                        return pollNextGift(tick);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeBroadcastContentModel.HomeBroadcastItemData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.e("GiftRepository", "Emit gift error : " + e.getMessage());
                    }

                    @Override
                    public void onNext(HomeBroadcastContentModel.HomeBroadcastItemData data) {
                        emitItem(data);
                    }

                    private void emitItem(HomeBroadcastContentModel.HomeBroadcastItemData data) {
                        // A null from an empty or missing queue is skipped, so the listener sees
                        // only real entries.
                        if (data != null) {
                            AppLogger.e("GiftRepository", "onEmitter  Queue.size = " + broadcastQueue.size());
                            listener.onGiftEmitted(data);
                        }
                    }
                });
    }

    //队列已释放等异常情况下发射null
    private Observable<HomeBroadcastContentModel.HomeBroadcastItemData> pollNextGift(Long tick) {
        HomeBroadcastContentModel.HomeBroadcastItemData poll = null;
        try {
            // poll returns the head according to the entries' natural ordering, not their
            // insertion order, and returns null when the queue is empty.
            poll = broadcastQueue.poll();
        } catch (Exception e) {
            Log.e("GiftRepository", e.getMessage());
        }
        // Observable.just carries the null downstream, so the tick still produces exactly one
        // item.
        return Observable.just(poll);
    }

    private void fetchIncremental() {
        // A subscription that is not yet unsubscribed means a request or its delay is still
        // running. Once that request terminates, the subscriber unsubscribes itself and the next
        // tick may start another.
        if (incrementalSubscription != null && !incrementalSubscription.isUnsubscribed()) {
            return;
        }
        // fetchDelay is read now, while the chain is built, so a delayTime from one response only
        // affects the following request. defer builds the request after the delay, so it reads the
        // lastTimeKey current at that moment. With fetchDelay 3, each request starts 3 seconds
        // after the tick that created it, and ticks arriving during the delay are skipped by the
        // guard above.
        incrementalSubscription =
                Observable.defer(() -> getIncrementalRequest())
                        .delaySubscription(fetchDelay, TimeUnit.SECONDS, rx.schedulers.Schedulers.io())
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<HomeBroadcastContentModel>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLogger.e("GiftRepository", "Error while fetch gift, " + e.getMessage());
                            }

                            @Override
                            public void onNext(HomeBroadcastContentModel incrementalModel) {

                                handleIncrementalResponse(incrementalModel);
                            }

                            //处理增量数据
                            private void handleIncrementalResponse(HomeBroadcastContentModel incrementalModel) {
                                // Failed or null incremental responses are logged and dropped
                                // without touching fetchDelay or lastTimeKey; the next tick simply
                                // retries.
                                if (incrementalModel == null || !incrementalModel.isSuccess()) {
                                    AppLogger.e("GiftRepository", "获取增量数据失败，服务器返回：");
                                    return;
                                }

                                // Whenever data is present, including an empty list, fetchDelay is
                                // replaced by delayTime, which delaySubscription applies in
                                // seconds.
                                if (incrementalModel.data != null) {
                                    ArrayList<HomeBroadcastContentModel.HomeBroadcastItemData>
                                            dataList = incrementalModel.data.ordinaryBroadcasts;

                                    if (dataList != null && dataList.size() > 0) {

                                        // Only the first entry is compared: if it is not newer
                                        // than lastTimeKey, the whole batch is treated as a repeat
                                        // and nothing is queued.
                                        if (lastTimeKey < dataList.get(0).time_key) {
                                            // Every entry is offered and lastTimeKey ends as the
                                            // last entry's key; for example, with lastTimeKey 100
                                            // and keys 120 then 130, both are queued and
                                            // lastTimeKey becomes 130.
                                            for (HomeBroadcastContentModel.HomeBroadcastItemData data : dataList) {
                                                broadcastQueue.offer(data);

                                                //更新时间戳
                                                lastTimeKey = data.time_key;
                                            }

                                            AppLogger.e("GiftRepository", "拉取增量 onNext "
                                                    + " data.size : " + dataList.size() + " firstTimeKey = " + lastTimeKey);
                                        } else {
                                            AppLogger.e("GiftRepository", "剔除重复请求");
                                        }
                                    }
                                    //更新获取下一次增量数据的时间点
                                    fetchDelay = incrementalModel.data.delayTime;
                                }
                            }
                        });
    }

    //作为间隔获取的请求
    private Observable<HomeBroadcastContentModel> getIncrementalRequest() {
        // Called through Observable.defer, so this runs at subscription time rather than when the
        // chain is built.
        return HomeContentNetManager.getBroadcastsSince(lastTimeKey);
    }


    private Observable<HomeBroadcastContentModel> getFullRequest() {
        // Takes no time key from this class; lastTimeKey is derived from the response instead.
        return HomeContentNetManager.getLatestBroadcasts();
    }
}
