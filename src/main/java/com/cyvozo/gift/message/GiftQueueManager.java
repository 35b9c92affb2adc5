/*
 * Receives gift events from EventBus on the main thread, drops any whose tag fails the check,
 * resolves each gift's resource model, and routes the gift by the model's aid to a full-screen
 * queue, an enter-effect queue or the continue-gift presenter. A 300 ms polling timer lets the
 * queues advance, and on each tick it starts at most one full-screen gift or one continue-gift
 * poll. The timer starts only while some queue holds work. After an idle tick, a stop is scheduled
 * three minutes later and is cancelled if work arrives first. Presenters must be set before events
 * arrive, because messages for a missing presenter are dropped. onPause unregisters and stops
 * everything; onResume re-registers and restarts the timer if work remains.
 */
package com.cyvozo.gift.message;

import android.os.Handler;
import android.os.Looper;

import com.cyvozo.gift.common.GiftMessage;
import com.cyvozo.gift.common.GiftTextUtil;
import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.fullscreen.FullScreenGiftContainerPresenter;
import com.cyvozo.gift.message.event.IntPair;
import com.cyvozo.gift.message.event.LabeledValue;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.cyvozo.gift.spine.model.SVGAResourceModel;
import com.quavatro.cyvozo.base.utils.concurrent.timer.ScheduledTask;
import com.quavatro.cyvozo.base.utils.concurrent.timer.TaskScheduler;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import de.greenrobot.event.EventBus;
import rx.functions.Action1;

public class GiftQueueManager{

    private static final String TAG = "GiftMessage_CommercialQueueManager";
    /**
     * Static and bound to the main looper, so every instance posts its tick and stop runnables
     * here and all presenter calls run on the main thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private FullScreenGiftContainerPresenter fullScreenPresenter;
    private ContinueGiftPresenter continueGiftPresenter;
    private TaskScheduler timer;
    private String tag;
    /**
     * Read from preferences and on by default. It gates only the full-screen routes (aid 101, 106,
     * 107); enter effects and continue gifts ignore it.
     */
    private PreferenceHelper.Switch giftSwitch = PreferenceHelper.getSwitch("sp_key_gift_switch", true);

    public void setTag(String tag) {
        this.tag = tag;
    }

    private void startTimer() {
        // Cancels every pending delayed stop first, so a shutdown scheduled during an idle spell
        // cannot kill a timer that has just received work.
        mainHandler.removeCallbacks(stopTimerRunnable);
        // At most one scheduler exists at a time; calling this while one runs only cancels the
        // pending stop. The first tick fires after 300 ms, then every 300 ms.
        if (null == timer) {
            timer = new TaskScheduler();
            timer.schedule(new CheckTask(), 300L, 300L);
        }
    }

    private Runnable stopTimerRunnable = new Runnable() {
        @Override
        public void run() {
            stopTimer();
        }
    };

    private class CheckTask extends ScheduledTask {

        @Override
        public void run() {
            // Does no queue work itself; it hands each tick to the main thread.
            mainHandler.post(checkTaskRunnable);
        }
    }

    private void stopTimer() {
        if (null != timer) {
            timer.stop();
            // Cleared so that the next startTimer creates a new scheduler instead of reusing the
            // stopped one.
            timer = null;
        }
    }
    private void startTimerIfNeeded() {
        if (hasPendingWork()) {
            startTimer();
        }
    }

    private Runnable checkTaskRunnable = new Runnable() {
        @Override
        public void run() {
            // The branches are checked in priority order. While a full-screen animation is playing
            // and canPlayNextAnimation is true, the tick returns early and skips the idle check.
            // Otherwise a queued full-screen gift with nothing playing is consumed. Only when
            // neither applies is the continue-gift presenter polled.
            if (fullScreenPresenter != null && fullScreenPresenter.isAnimationPlaying() && fullScreenPresenter.canPlayNextAnimation()) {
                AppLogger.log(TAG, "checkTask FullScreenGiftPlaying = "
                        + fullScreenPresenter.isAnimationPlaying() + "  ;FullScreenGiftCleanScreen = " + fullScreenPresenter.canPlayNextAnimation());
                return;
            } else if (fullScreenPresenter != null && !fullScreenPresenter.isQueueEmpty() && !fullScreenPresenter.isAnimationPlaying()) {

                AppLogger.log(TAG, "checkTask   consumeMsg ");
                fullScreenPresenter.consumeNextGift();
            } else if (continueGiftPresenter != null && !continueGiftPresenter.isIdle()) {

                AppLogger.log(TAG, "checkTask consumerContinueGiftMsg  tag = " + continueGiftPresenter.getTag());
                continueGiftPresenter.requestPoll(continueGiftPresenter.getTag());
            }
            // Every idle tick posts another delayed stop of 180000 ms (3 * 60 * 1000);
            // startTimer's removeCallbacks clears all of them at once.
            if (!hasPendingWork()) {
                // stop the timer after three idle minutes
                mainHandler.postDelayed(stopTimerRunnable, 3 * 60 * 1000);
            }
        }
    };
    public GiftQueueManager() {

    }

    public void setContinueGiftPresenter(ContinueGiftPresenter presenter) {
        this.continueGiftPresenter = presenter;
    }


    public void setFullScreenPresenter(FullScreenGiftContainerPresenter presenter) {
        this.fullScreenPresenter = presenter;
    }

    /**
     * The IntPair's second value is a user id whose queued gifts are dropped.
     */
    public void onEventMainThread(IntPair pair) {
        removeGiftsByUserId(pair.second);
    }

    public void onEventMainThread(LabeledValue event) {
        if(event == null) return;
        AppLogger.log(TAG, "receive GiftEvent");
        // The event's label serves as the tag checked in handleGiftEvent.
        final GiftMessage msg = event.value;
        handleGiftEvent(event.label, msg);
    }

    /**
     * A tag passes if GiftTextUtil accepts it or it equals this manager's own tag. A null tag with
     * no own tag set is rejected. Only showState 0 is ever dispatched.
     */
    public void handleGiftEvent(String tag,final GiftMessage msg) {
        if (null == msg) {
            AppLogger.log(TAG, "Gift event is Illegal");
            return;
        }

        if (!GiftTextUtil.isValidTag(tag)) {
            if (this.tag == null || !this.tag.equals(tag)) {
                AppLogger.log(TAG, "Gift event is Illegal");
                return;
            }
        }

        AppLogger.log(TAG, "onEventMainThread_GiftEvent resID = " + msg.resId);
        // Vehicle gifts skip the resource lookup. A local model with aid 106 is built, so with the
        // switch on they land in the full-screen queue.
        if (msg.type == 3) {
            AppLogger.log(TAG, "Gift is vehicle");
            if (msg.showState == 0) {
                AppLogger.log(TAG, "GiftEvent ALL_SHOW");
                GiftResourceModel model = new SVGAResourceModel();
                model.aid = 106;
                dispatchGift(msg, model);
            }
        } else {

            // Other types resolve their resource asynchronously by resId, and dispatch happens
            // inside doOnNext, so queueing waits for the repository. Errors reach the
            // DefaultSubscriber rather than the caller.
            ResourceRepository.getInstance().fetchGiftResource(msg.resId).doOnNext(new Action1<GiftResourceModel>() {
                @Override
                public void call(GiftResourceModel giftResourceModel) {
                    if (msg.showState == 0) {
                        AppLogger.log(TAG, "GiftEvent ALL_SHOW");
                        dispatchGift(msg, giftResourceModel);
                    }
                }
            }).subscribe(new DefaultSubscriber("Commercial queue manager --> onGiftReceived"));
        }
    }

    /**
     * Each add method drops the message when its presenter is unset. Otherwise it queues the
     * message and then starts the timer, which by then sees pending work.
     */
    private void addSpineMessage(GiftMessage msg) {
        if (fullScreenPresenter != null) {
            fullScreenPresenter.offerEnterEffect(msg);
            AppLogger.log(TAG, "addSpineMsg Done");
            startTimerIfNeeded();
        }
    }

    private void addContinueMessage(GiftMessage msg) {
        if (continueGiftPresenter != null) {
            continueGiftPresenter.addMessage(msg);
            AppLogger.log(TAG, "addContinueGiftMsg Done");
            startTimerIfNeeded();
        }
    }

    private void addFullScreenMessage(GiftMessage msg) {
        if (fullScreenPresenter != null) {
            fullScreenPresenter.offerFullScreenGift(msg);
            AppLogger.log(TAG, "addFullScreenGiftMsg Done");
            startTimerIfNeeded();
        }
    }


    private void dispatchGift(GiftMessage msg, GiftResourceModel giftResourceModel) {
        if (null == msg || null == giftResourceModel) {
            AppLogger.log(TAG, "onReceiveGift param Illegal");
            return;
        }

        AppLogger.log(TAG, "onReceiveGift giftResourceModel.aid = " + giftResourceModel.aid);
        // Example: aid 103 always goes to the enter-effect queue, and aids 5, 8, 201 and 251 go to
        // the continue-gift presenter. Any aid not listed, such as 102, is silently dropped.
        switch (giftResourceModel.aid) {
            case 101:
                AppLogger.log(TAG, "onReceiveGift_addFullScreenGiftMsg" + (giftSwitch.isOn() ? " with effect" : ""));
                if (giftSwitch.isOn()) {
                    addFullScreenMessage(msg);
                }
                break;

            case 103:
                AppLogger.log(TAG, "onReceiveGift_addSpineMsg");
                addSpineMessage(msg);
                break;

            case 106:
            case 107:
                AppLogger.log(TAG, "onReceiveGift_addFullScreenGiftMsg" + (giftSwitch.isOn() ? " with effect" : ""));
                if (giftSwitch.isOn()) {
                    addFullScreenMessage(msg);
                }
                break;

            case 5:
            case 8:
            case 201:
            case 251:
                AppLogger.log(TAG, "onReceiveGift_addContinueGiftMsg");
                addContinueMessage(msg);
                break;

            default:
                break;
        }
    }


    /**
     * A full-screen animation that is still playing with an empty queue does not count, so the
     * timer can wind down while the last animation finishes.
     */
    private boolean hasPendingWork() {
        return (null != fullScreenPresenter && !fullScreenPresenter.isQueueEmpty())
                || (null != continueGiftPresenter && !continueGiftPresenter.isIdle());
    }


    private void removeGiftsByUserId(int uid) {
        if (fullScreenPresenter != null) {
            fullScreenPresenter.removeGiftsByUserId(uid);
        }
        if (continueGiftPresenter != null) {
            // The continue-gift presenter gets the user id through onCount.
            continueGiftPresenter.onCount(uid);
        }
    }
    /**
     * Unregisters, stops the timer and cancels any delayed stop. Only the full-screen presenter is
     * released; the continue-gift presenter is left as it is.
     */
    private void release() {
        EventBus.getDefault().unregister(this);
        stopTimer();
        mainHandler.removeCallbacks(stopTimerRunnable);
        if (fullScreenPresenter != null) {
            fullScreenPresenter.release();
        }
    }

    public void register() {
        // The isRegistered check makes repeated calls harmless, since EventBus would otherwise
        // reject a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void registerEvents() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onPause() {
        release();
    }

    public void onResume() {
        // Registers before restarting the timer, so events arriving from now on are received, and
        // queues that kept work through the pause resume polling.
        register();
        startTimerIfNeeded();
    }
}
