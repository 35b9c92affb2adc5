/*
 * Drives the private chat screen through IMChatMessageModel and the net, profile and blacklist
 * helpers. Load results reach the bound ChatMessageView through callbacks, and their Observables
 * are subscribed only to start the work. Loads and sends of the open peer are skipped while no
 * peer id is known, which is shown by 0. Each send gets a rising local seq id, which ties the
 * stored, server-answer and sent callbacks back to one row. All live subscriptions sit in one list
 * that pruneSubscriptions trims and release cancels; release also drops main-thread posts that
 * have not run yet.
 */
package com.quavatro.cyvozo.business.imchat.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.business.imchat.IMChatContracts;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendResult;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.imchat.model.IMChatMessageModel;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.UiMessage;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMScanImageDialog;
import com.quavatro.cyvozo.business.user.account.UserProfileRepository;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackStateUser;
import com.quavatro.cyvozo.business.user.blacklist.model.RootBlackStateModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.ralmevia.chatdata.ChatDBManager;
import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter of the private chat screen (IMChattingView). It loads the conversation through
 * IMChatMessageModel (the chat store of com.ralmevia.chatdata plus the message API) and sends,
 * resends and deletes messages, handing every result to the ChatMessageView:
 * first screen -> addMessages, newer messages -> insertMessages, older page (pull) ->
 * prependOlderMessages, a message being stored/sent -> onMessageStored, the sent message ->
 * onMessageUpdated, the server's answer -> onMessageSent, a deleted one -> onMessageRemoved.
 */
public class IMChatMessagePresenter implements IMChatContracts.ChatView {

    private static final String TAG = "IMChatMessagePresenter";

    /**
     * The model keeps the peer and sender users and the id of the newest loaded message between
     * calls.
     */
    private final IMChatMessageModel model = new IMChatMessageModel();
    /**
     * Holds every live request; addSubscription, pruneSubscriptions and release all guard it with
     * this object's lock.
     */
    private final List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Send callbacks are posted here so the view is only called on the main thread, and so release
     * can drop posts that have not run yet.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IMChatContracts.ChatMessageView messageView;
    private UserModel peerUser;
    /**
     * The last local seq id handed out; nextSeqId keeps the sequence rising.
     */
    private long lastSeqId;

    @Override
    public void setMessageView(IMChatContracts.ChatMessageView chatMessageView) {
        this.messageView = chatMessageView;
    }

    /** The peer the model sends to, and the own user its sent messages show. */
    @Override
    public void updateUserRelation(UserModel targetUser, UserModel selfUser) {
        // A null target keeps the peer already known, and the model is still given that peer
        // together with the new own user.
        if (targetUser != null) {
            peerUser = targetUser;
        }
        model.setPeerUser(peerUser);
        model.setSenderUser(selfUser);
        if (messageView != null && peerUser != null) {
            messageView.showUserProfile(peerUser);
        }
    }

    @Override
    public UiMessageEntity buildUiMessage(IChatMessage chatMessage, long myId) {
        return model.toUiMessage(chatMessage, myId);
    }

    /** First screen: the stored messages, then the newest page from the server. */
    @Override
    public void refreshView() {
        if (peerId() == 0) {
            return;
        }
        // The view receives the list through the callback; the returned Observable's items are
        // dropped.
        addSubscription(model.loadLatestMessages(peerId(), new Action1<List<IChatMessage>>() {
            @Override
            public void call(List<IChatMessage> messages) {
                if (messageView != null) {
                    messageView.addMessages(messages);
                }
            }
        }).subscribe(ignore(), logError("load latest")));
    }

    /** Messages newer than the newest one loaded (a new message arrived, or back on screen). */
    @Override
    public void loadNewerMessages() {
        if (peerId() == 0) {
            return;
        }
        // Loads messages after the model's newest message id, and the filter passes the server
        // list through unchanged.
        addSubscription(model.loadNewerMessages(peerId(), model.getLastMessageId(), new Action1<List<IChatMessage>>() {
            @Override
            public void call(List<IChatMessage> messages) {
                if (messageView != null) {
                    messageView.insertMessages(messages);
                }
            }
        }, new Func1<List<IMChatMessageEntity>, List<IMChatMessageEntity>>() {
            @Override
            public List<IMChatMessageEntity> call(List<IMChatMessageEntity> list) {
                return list;
            }
        }).subscribe(ignore(), logError("load newer")));
    }

    /** Pull to refresh: the next older page. */
    @Override
    public void loadOlderMessages() {
        if (peerId() == 0) {
            return;
        }
        addSubscription(model.loadOlderMessages(new Action1<List<IChatMessage>>() {
            @Override
            public void call(List<IChatMessage> messages) {
                if (messageView != null) {
                    messageView.prependOlderMessages(messages);
                }
            }
        }).subscribe(ignore(), logError("load older")));
    }

    /** The conversation is read: its unread count is cleared on the server. */
    @Override
    public void clearUnread(int peerId) {
        if (peerId == 0) {
            return;
        }
        // The given id is checked here rather than the open peer, so any conversation can be
        // cleared.
        addSubscription(IMChatNetManager.cleanUnread(peerId, peerId == 1 ? 100 : 0)
                .subscribe(ignore(), logError("clean unread")));
    }

    /** The peer's room (the "in room" banner) and fresh profile. */
    @Override
    public void loadPeerInfo(final int peerId) {
        if (peerId <= 0) {
            return;
        }
        // The room request and the profile request run side by side, and each reports on the main
        // thread as it arrives.
        addSubscription(UserProfileRepository.getLiveRoom(peerId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (messageView != null) {
                        messageView.showRelationRoom(data);
                    }
                }, logError("live room")));
        addSubscription(UserProfileRepository.getUserProfile(peerId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    // A profile of some other user, for example from an older request, is ignored
                    // so it cannot replace the open peer.
                    if (user == null || user.id != peerId) {
                        return;
                    }
                    peerUser = user;
                    model.setPeerUser(user);
                    if (messageView != null) {
                        messageView.showUserProfile(user);
                        messageView.onUserUpdated(user);
                    }
                }, logError("user profile")));
    }

    /**
     * Answers true when the peer has put the own user on the blacklist ("defriend" or "mutual"),
     * false otherwise and on failure.
     */
    @Override
    public void queryBlockedByPeer(int peerId, final Action1<Boolean> confirmCallback) {
        // onErrorReturn turns a failed query into false, so the callback still gets an answer on
        // the main thread.
        addSubscription(BlackManager.getInstance().queryBlackState(String.valueOf(peerId), null)
                .map(new Func1<ModelHttpResponse<RootBlackStateModel>, Boolean>() {
                    @Override
                    public Boolean call(ModelHttpResponse<RootBlackStateModel> response) {
                        // Only the first user entry counts; a missing response, model or user list
                        // gives false.
                        RootBlackStateModel model = response == null ? null : response.getModel();
                        if (model == null || model.getUser() == null || model.getUser().isEmpty()) {
                            return false;
                        }
                        BlackStateUser state = model.getUser().get(0);
                        return state != null && ("defriend".equals(state.stat) || "mutual".equals(state.stat));
                    }
                })
                .onErrorReturn(e -> false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(confirmCallback, logError("black state")));
    }

    /**
     * Stores and sends new content (1 text, 2 image, 4 voice, 6 gift) to the peer under a new
     * local seq id.
     */
    @Override
    public void sendContent(IMChatContent content, int businessType) {
        if (content == null || peerId() == 0) {
            return;
        }
        // A new seq id ties the stored, server-answer and sent callbacks of this send back to its
        // row.
        final long seqId = nextSeqId();
        // The model reports the stored message through indexCallback and the server's answer
        // through sendResultCallback, and it emits the sent message as the Observable's item.
        Observable<IChatMessage> send = model.sendContent(content, businessType, peerId(), seqId,
                indexCallback(seqId), sendResultCallback(seqId));
        addSubscription(send.subscribe(sentCallback(seqId), logError("send")));
    }

    /** Resends a failed message (its failure mark was tapped). */
    @Override
    public void resendMessage(Context context, UiMessageEntity chatMessageEntity) {
        if (chatMessageEntity == null || peerId() == 0) {
            return;
        }
        // The resend keeps the row's seq id, so its callbacks update the existing row instead of
        // adding one; a message id that is not a number is sent as 0.
        final long seqId = chatMessageEntity.getMsgUiSeqId();
        Observable<IChatMessage> resend = model.sendChatMessage(peerId(), parseId(chatMessageEntity.getMsgUiId()), seqId,
                indexCallback(seqId), sendResultCallback(seqId), new ChatManager.MessageCallback<IChatMessage>() {
                    @Override
                    public void onMessage(IChatMessage message) {
                        // the stored copy is replaced; the row stays and is updated in place
                    }
                });
        addSubscription(resend.subscribe(sentCallback(seqId), logError("resend")));
    }

    /** A voice message was played: it is stored as read. */
    @Override
    public void markVoiceRead(String version, long msgSeq) {
        // This is called directly, with no subscription held, so release does not affect it.
        model.updateMessageStatus(peerId(), version, msgSeq);
    }

    /** Opens the picture viewer on the tapped image, with the chat's other images. */
    @Override
    public void openImageViewer(Context context, View view, UiMessageEntity msgEntity, List<UiMessageEntity> uiMessageEntities) {
        if (context == null || view == null || msgEntity == null) {
            return;
        }
        // The tapped view's screen position and size start the viewer's opening animation.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        new IMScanImageDialog(context, uiMessageEntities, msgEntity)
                .showWithAnimation(view.getWidth(), view.getHeight(), location);
    }

    /** Deletes the message on the server, then from the store and the list. */
    @Override
    public void deleteMessage(final UiMessageEntity message) {
        if (message == null) {
            return;
        }
        // Ids that are empty or not numbers become 0.
        final long msgId = parseId(message.getMsgUiId());
        final long seqId = message.getMsgUiSeqId();
        // The map runs on the io scheduler so the store delete stays off the main thread; only a
        // successful server reply deletes the local copy, and false leaves the row in the list.
        addSubscription(IMChatNetManager.deleteMessage(msgId, parseId(message.getSenderUid()), parseId(message.getReceiverUid()))
                .observeOn(Schedulers.io())
                .map(response -> {
                    if (response != null && response.success) {
                        // A ChatMessage carrying the local id, peer, message id and seq id
                        // identifies the stored row to delete.
                        ChatMessage stored = new ChatMessage();
                        stored.setId(message.getLocalIdId());
                        stored.setPeer_id(peerId());
                        stored.setMsgid(msgId);
                        stored.setSeq_id(seqId);
                        ChatDBManager.deleteMessage(stored);
                        return true;
                    }
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleted -> {
                    if (deleted && messageView != null) {
                        messageView.onMessageRemoved(seqId);
                    }
                }, logError("delete")));
    }

    @Override
    public void appendMessage(UiMessage message) {
        if (messageView != null) {
            messageView.appendMessage(message);
        }
    }

    @Override
    public synchronized void addSubscription(Subscription subscription) {
        // A null or already finished subscription is not kept.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscriptions.add(subscription);
        }
    }

    /** A send finished: the finished requests are dropped from the held subscriptions. */
    @Override
    public synchronized void pruneSubscriptions() {
        // Removing through the iterator avoids a ConcurrentModificationException while the list is
        // walked.
        Iterator<Subscription> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isUnsubscribed()) {
                iterator.remove();
            }
        }
    }

    /** The screen left the window: every request stops and nothing more reaches the view. */
    @Override
    public synchronized void release() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        // Send callbacks already posted but not yet run are dropped too, so none of them reaches
        // the view after release.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private int peerId() {
        return peerUser == null ? 0 : peerUser.id;
    }

    private synchronized long nextSeqId() {
        long now = System.currentTimeMillis();
        // Example: two sends in the same millisecond at now = 5000 get 5000 and then max(5000,
        // 5001) = 5001; if the clock steps back, the result is still lastSeqId + 1, so ids only
        // rise.
        lastSeqId = Math.max(now, lastSeqId + 1);
        return lastSeqId;
    }

    private static long parseId(String id) {
        // Null, empty and non-numeric ids all give 0; for example, "12a" gives 0.
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The message is stored (position 0) or re-stored for a resend (position 2). */
    private ChatManager.MessageIndexCallback<IChatMessage> indexCallback(final long seqId) {
        // Position 2 is passed on as the resend flag; any other position counts as a fresh store.
        return new ChatManager.MessageIndexCallback<IChatMessage>() {
            @Override
            public void onMessageAt(IChatMessage message, int position) {
                if (messageView != null) {
                    messageView.onMessageStored(message, position == 2, seqId);
                }
            }
        };
    }

    private IMChatContracts.SendResultCallback sendResultCallback(final long seqId) {
        return new IMChatContracts.SendResultCallback() {
            @Override
            public void onSendResult(final IChatMessage message, IMChatSendResult result, final int type, final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageView != null) {
                            // Type 0 is passed on as success, and the type and server text go
                            // along in every case.
                            messageView.onMessageSent(message, type == 0, type, msg, seqId);
                        }
                    }
                });
            }
        };
    }

    private Action1<IChatMessage> sentCallback(final long seqId) {
        return new Action1<IChatMessage>() {
            @Override
            public void call(final IChatMessage message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageView != null) {
                            // The sent message is always reported as successful, with the seq id
                            // of its send.
                            messageView.onMessageUpdated(message, true, seqId);
                        }
                    }
                });
            }
        };
    }

    /**
     * Used where the view is fed by callbacks and the Observable's items are not needed.
     */
    private static <T> Action1<T> ignore() {
        return new Action1<T>() {
            @Override
            public void call(T t) {
            }
        };
    }

    private static Action1<Throwable> logError(final String what) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failure is only logged, with TAG and the action label; the view is not told.
                AppLogger.error(TAG, what + " failed: " + throwable);
            }
        };
    }
}
