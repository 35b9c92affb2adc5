package com.quavatro.cyvozo.business.imchat.presenter;

import com.quavatro.cyvozo.business.groupchat.bean.GroupAideStatusBean;
import com.quavatro.cyvozo.business.groupchat.bean.GroupConversationBean;
import com.quavatro.cyvozo.business.groupchat.repo.GroupAideRepository;
import com.quavatro.cyvozo.business.groupchat.repo.GroupChatRepository;
import com.quavatro.cyvozo.business.imchat.IMChatContracts;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager.ChatContactType;
import com.quavatro.cyvozo.business.imchat.manager.IMChatDataManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.model.ConversationModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Feeds the conversation list: private conversations come from the synced contact store
 * (IMChatDataManager -> IMChatStatisticsManager's general contacts), group conversations from the
 * group chat server; both are merged, newest first, with pinned groups on top. While the page is
 * shown the list reloads every 30 seconds.
 */
public class IMChatListPresenter {

    private static final String TAG = "IMChatListPresenter";
    private static final long RELOAD_PERIOD_SECONDS = 30;

    private final IMChatContracts.ConversationListView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Subscription scheduledReload;
    private List<GroupConversationBean> groupConversations = new ArrayList<>();

    private final Action1<List<ChatContactType>> contactListener = new Action1<List<ChatContactType>>() {
        @Override
        public void call(List<ChatContactType> types) {
            publish();
        }
    };

    public IMChatListPresenter(IMChatContracts.ConversationListView view) {
        this.view = view;
        IMChatStatisticsManager.getInstance().addViewDataListener(contactListener);
    }

    /** Reloads the conversations, the group helper state, and keeps reloading while shown. */
    public void refreshAll() {
        refreshConversations();
        loadGroupHelperStatus();
        startScheduledReload();
    }

    /** Syncs the private contacts (the store pushes the result) and reloads the group conversations. */
    public void refreshConversations() {
        IMChatDataManager.getInstance().startSyncImChatContacts();
        disposables.add(GroupChatRepository.INSTANCE.getConversationList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    groupConversations = list == null ? new ArrayList<>() : new ArrayList<>(list);
                    publish();
                }, throwable -> AppLogger.error(TAG, "group conversations failed: " + throwable.getMessage())));
    }

    /** Unhandled join requests of the group helper row. */
    public void loadGroupHelperStatus() {
        disposables.add(GroupAideRepository.INSTANCE.getGroupAideStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    GroupAideStatusBean status = result == null ? null : result.getData();
                    if (status == null) {
                        view.updateGroupHelperStatus(0, 0, false);
                        return;
                    }
                    long time = status.getLastApplyTime();
                    // The server sends seconds; the row formats milliseconds.
                    view.updateGroupHelperStatus(status.getUnRead(), time < 100000000000L ? time * 1000 : time, status.getAuthority());
                }, throwable -> AppLogger.error(TAG, "group helper status failed: " + throwable.getMessage())));
    }

    public void addSubscription(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    private void startScheduledReload() {
        stopScheduledReload();
        scheduledReload = Observable.interval(RELOAD_PERIOD_SECONDS, RELOAD_PERIOD_SECONDS, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(tick -> refreshConversations(), throwable -> { });
    }

    public void stopScheduledReload() {
        if (scheduledReload != null) {
            scheduledReload.unsubscribe();
            scheduledReload = null;
        }
    }

    /** Opening a conversation clears its unread count here and on the server. */
    public void clearContactUnRead(IChatContact contact, int position) {
        if (contact == null || contact.getUnread_count() <= 0) {
            return;
        }
        contact.setUnread_count(0);
        List<IChatContact> changed = new ArrayList<>();
        changed.add(contact);
        addSubscription(ChatManager.getInstance().saveContacts(changed)
                .subscribeOn(Schedulers.io())
                .subscribe(list -> { }, throwable -> AppLogger.error(TAG, "save contact failed: " + throwable)));
        addSubscription(IMChatNetManager.cleanUnread(contact.getPeer_id(), contact.getContact_type())
                .subscribe(rsp -> { }, throwable -> AppLogger.error(TAG, "clean unread failed: " + throwable.getMessage())));
        view.refreshItem(position);
    }

    /** Deletes the conversation on the server and locally, and takes it off the list. */
    public void deleteContact(IChatContact contact) {
        if (contact == null) {
            return;
        }
        int peerId = contact.getPeer_id();
        addSubscription(IMChatNetManager.deleteContact(peerId)
                .subscribe(rsp -> { }, throwable -> AppLogger.error(TAG, "delete contact failed: " + throwable.getMessage())));
        ChatManager.getInstance().deletePeerMessages(peerId);
        List<IChatContact> general = IMChatStatisticsManager.getInstance().getGeneralContacts();
        for (int i = 0; general != null && i < general.size(); i++) {
            if (general.get(i).getPeer_id() == peerId) {
                IMChatStatisticsManager.getInstance().removeGeneralContact(i);
                break;
            }
        }
        view.removeConversation(ConversationModel.Companion.ofPrivateChat(contact));
    }

    public void onDestroy() {
        stopScheduledReload();
        subscriptions.clear();
        disposables.clear();
        IMChatStatisticsManager.getInstance().removeViewDataListener(contactListener);
    }

    private void publish() {
        List<ConversationModel> pinned = new ArrayList<>();
        List<ConversationModel> others = new ArrayList<>();
        for (GroupConversationBean group : groupConversations) {
            (group.isTop() ? pinned : others).add(ConversationModel.Companion.ofGroupChat(group));
        }
        List<IChatContact> general = IMChatStatisticsManager.getInstance().getGeneralContacts();
        if (general != null) {
            for (IChatContact contact : new ArrayList<>(general)) {
                others.add(ConversationModel.Companion.ofPrivateChat(contact));
            }
        }
        Collections.sort(pinned, (a, b) -> Long.compare(timeOf(b), timeOf(a)));
        Collections.sort(others, (a, b) -> Long.compare(timeOf(b), timeOf(a)));
        List<ConversationModel> all = new ArrayList<>(pinned);
        all.addAll(others);
        view.setData(all);
    }

    /** Last activity in seconds. */
    private static long timeOf(ConversationModel model) {
        if (model.isGroupChat()) {
            GroupConversationBean group = model.getGroupChatConversation();
            return group == null || group.getLastMessage() == null ? 0 : group.getLastMessage().getCreateTime();
        }
        IChatContact contact = model.getPrivateChatConversation();
        if (contact == null) {
            return 0;
        }
        long t = contact.getUpdate_time();
        return t >= 100000000000L ? t / 1000 : t;
    }
}
