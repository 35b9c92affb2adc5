/*
 * Buffers incoming gift messages for the single combo lane and hands them to the lane view one at
 * a time. Only SINGLE_TAG gets a queue; for any other tag, messages are ignored. addMessage
 * appends to a bounded concurrent queue. Each requestPoll removes at most one message, and only
 * when the lane is hidden or already shows the same sender and receiver, so a different pair waits
 * at the head. The polled message's resource is fetched, turned into a GiftModel and routed by
 * showGift to a combo increment, a counted start or a one-off display. onStop and onDestroy empty
 * both this queue and the lane.
 */
package com.cyvozo.gift.continuegift;

import com.cyvozo.gift.common.GiftMessage;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.android.schedulers.AndroidSchedulers;

public class ContinueGiftPresenter implements ContinueGiftContract {
    /**
     * Created only when the tag equals SINGLE_TAG and null otherwise; every reader either checks
     * it for null or reaches it only through a SINGLE_TAG branch.
     */
    private ConcurrentLinkedQueue<GiftMessage> messageQueue;
    public static String SINGLE_TAG = "GIFT_LOOP_SINGLE";
    private String tag;
    /**
     * Weak, so the presenter does not keep the view tree alive; once the container is collected,
     * getChannel returns null and the display paths return early.
     */
    private WeakReference<ContinueGiftViewContainer> containerRef;

    public ContinueGiftPresenter(String mTag, ContinueGiftViewContainer mIGiftViewHost, UserModel mTargetUser, String giftRecipient) {
        this.tag = mTag;
        containerRef = new WeakReference<>(mIGiftViewHost);
        initMessageQueue(mTag);
    }

    /**
     * A null tag leaves the queue null, so addMessage later does nothing; an unrecognized tag is
     * only logged.
     */
    private void initMessageQueue(String tag) {
        if (tag == null) {
            return;
        }
        if (tag.equals(SINGLE_TAG)) {
            messageQueue = new ConcurrentLinkedQueue<>();
        } else {
            AppLogger.info("ContinueGiftPresenter, unsupported tag = " + tag);
        }
    }

    public void addMessage(GiftMessage giftMessage) {
        enqueueMessage(giftMessage, tag);
    }

    /**
     * Polls only when the given tag is SINGLE_TAG; this argument is independent of the presenter's
     * own tag.
     */
    public void requestPoll(String tag) {
        pollTag(tag);
    }

    //重置礼物View
    private void resetChannel() {
        // Pending messages are dropped before the lane is reset, so nothing buffered here reaches
        // the lane afterwards; a missing lane is skipped.
        clearMessages();
        GiftChannel giftView = getChannel(tag);
        if (giftView != null) {
            giftView.reset();
            giftView.clearQueue();
        }
    }

    /**
     * Looks only at this presenter's buffer, not at counts the lane still holds or animates; a
     * non-single tag is always idle.
     */
    public boolean isIdle() {
        boolean isIdle = true;
        if (tag.equals(SINGLE_TAG)) {
            if (messageQueue != null && !messageQueue.isEmpty()) {
                isIdle = false;
            }
        }
        return isIdle;
    }

    private void clearMessages() {
        clearQueue(messageQueue);
    }

    private void clearQueue(ConcurrentLinkedQueue<GiftMessage> messageQueue) {
        if (messageQueue != null) {
            messageQueue.clear();
        }
    }

    private void enqueueMessage(GiftMessage giftMessage, String tag) {
        if (tag == null) {
            return;
        }
        if (tag.equals(SINGLE_TAG)) {
            offerMessage(messageQueue, giftMessage);
        }
    }

    private void offerMessage(ConcurrentLinkedQueue<GiftMessage> messageQueue, GiftMessage giftMessage) {
        // Caps the buffer: a message is dropped only when more than 300 wait, so the queue can
        // reach 301, e.g. size 300 still accepts and size 301 rejects.
        if (messageQueue.size() > 300) {
            return;
        }
        messageQueue.offer(giftMessage);
    }


    private void pollTag(String tag) {
        if (tag.equals(SINGLE_TAG)) {
            pollMessage(messageQueue, SINGLE_TAG);
        }
    }

    private GiftChannel getChannel(String tag) {
        GiftChannel result = null;
        if (containerRef != null && containerRef.get() != null) {
            if (tag.equals(SINGLE_TAG)) {
                result = containerRef.get().getSingleGiftChannel();
            }
        }
        return result;
    }


    private void pollMessage(ConcurrentLinkedQueue<GiftMessage> giftMessageQueue, String tag) {
        // The extra peek covers another thread emptying the queue between isEmpty and peek.
        if (giftMessageQueue == null || giftMessageQueue.isEmpty() || giftMessageQueue.peek() == null) {
            return;
        }

        AppLogger.info("GiftMessage_ContinueGiftPresenter", "pollMessage  tag = " + tag);

        GiftChannel giftView = getChannel(tag);
        // With no lane (container collected or no lane for this tag), the message stays queued for
        // a later poll.
        if (giftView == null) {
            return;
        }
        // While the lane shows one pair, only a message from that same sender and receiver may
        // leave the queue; a different pair stays at the head and blocks those behind it until the
        // lane is hidden.
        if (giftView.isShowing()) {
            if (!(giftView.isSameUsers(giftMessageQueue.peek().fromUser, giftMessageQueue.peek().toUser))) {
                return;
            }
        }
        // Checked again because another caller may have taken the head after the peeks.
        GiftMessage giftMessage = giftMessageQueue.poll();
        if (giftMessage == null) {
            return;
        }
        AppLogger.info("GiftMessage_ContinueGiftPresenter", "pollMessage  tag = " + tag + " 1");

        // The message has already left the queue, so a failed fetch, whose onFailed is empty,
        // drops it for good.
        ResourceRepository.getInstance().fetchGiftResource(giftMessage.resId)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResourceLoaded((GiftResourceModel) o);
                    }

                    public void onResourceLoaded(GiftResourceModel giftResourceModel) {
                        GiftModel giftModel = new GiftModel();
                        giftModel.id = giftMessage.id;
                        giftModel.name = giftMessage.name;
                        giftModel.bundle = giftMessage.bundle;
                        giftModel.channel = giftMessage.channel;
                        giftModel.bundle_effect_id = giftMessage.bundleEffectId;
                        giftModel.ec = giftMessage.ec;
                        // Bundles above one carry their total gold; otherwise the unit price is
                        // scaled by seq, e.g. gold 10, bundle 1, seq 3 gives 10 / 1 * 3 = 30.
                        if (giftMessage.bundle > 1) {
                            giftModel.gold = giftMessage.gold;
                        } else {
                            giftModel.gold = giftMessage.gold / giftMessage.bundle * giftMessage.seq;
                        }
                        AppLogger.info("GiftMessage_ContinueGiftPresenter", "pollMessage  showGift:" + "giftName = " + giftModel.name);
                        showGift(giftModel, giftResourceModel, giftMessage.fromUser, giftMessage.toUser, giftMessage.seq, tag);
                    }

                    @Override
                    protected void onFailed() {
                    }
                });
    }

    /**
     * Returns silently on a missing model, sender or lane. A matching sender and receiver adds to
     * the running combo, with seq 0 shown as 1; otherwise the resource's aid chooses the display.
     */
    public void showGift(GiftModel giftModel, GiftResourceModel giftResourceModel, UserModel fromUser, UserModel toUser, int seq, String tag) {
        if (giftModel == null || fromUser == null) { // 容错处理
            return;
        }
        GiftChannel giftView = getChannel(tag);
        if (giftView == null) {
            return;
        }
        if (giftView.isSameUsers(fromUser, toUser)) {
            if (seq == 0) {
                seq = 1;
            }
            AppLogger.info("GiftMessage_ContinueGiftPresenter", "petergift onceMore = " + giftModel.name + " ec" + giftModel.ec + " fromUser:" + fromUser.nick + " toUser:" + toUser.nick);
            giftView.showMore(giftModel, giftResourceModel, seq);
            return;
        }
        // A missing resource counts as aid 8, the one-off path; 5 and 201 start a counted combo,
        // 255 shows nothing, and any other aid matches no case and shows nothing.
        switch (giftResourceModel != null ? giftResourceModel.aid : 8) {
            case 5:
            case 201:
                if (seq == 0) {
                    seq = 1;
                }
                AppLogger.info("GiftMessage_ContinueGiftPresenter", "petergift start = " + giftModel.name + " ec" + giftModel.ec + " fromUser:" + fromUser.nick + " toUser:" + toUser.nick);
                giftView.showGift(giftModel, giftResourceModel, fromUser, toUser, seq);
                break;
            case 8:
                AppLogger.info("GiftMessage_ContinueGiftPresenter", "showGift AID_COMMON giftView showForOnce");
                giftView.showOnce(giftModel, giftResourceModel, fromUser, toUser);
                break;
            case 255:
                AppLogger.info("GiftMessage_ContinueGiftPresenter", "showGift AID_PUBLIC_CHAT Do Not Need Show");
                break;
        }
    }

    public String getTag() {
        return tag;
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    public void onCount(int count) {
    }

    /**
     * Stop and destroy both clear pending messages and reset the lane; pause and resume leave them
     * untouched.
     */
    @Override
    public void onStop() {
        resetChannel();
    }


    @Override
    public void onDestroy() {
        resetChannel();
    }
}
