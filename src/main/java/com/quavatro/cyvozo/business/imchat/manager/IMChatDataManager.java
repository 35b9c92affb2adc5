/*
 * Keeps the chat contact list in step with the server through a paged, versioned sync and hands
 * each resulting list to IMChatStatisticsManager. startSyncImChatContacts throttles callers:
 * within one second of the last request it only refreshes the view, and while a request younger
 * than 30 seconds is in flight it just sets hasNewRequest, which onSyncComplete or onSyncError
 * replays when that sync ends. The sync is built by passing ChatManager.loadContacts a page
 * function, requestContacts, and an action that forwards each contact list it receives.
 * requestContacts fetches one page keyed by nextVersionId, and parseContactResponse converts it,
 * advances nextVersionId and caps a sync at 20 pages. An enabled ToggleEvent clears all of this
 * state and resets the statistics manager.
 */
package com.quavatro.cyvozo.business.imchat.manager;

import com.huawei.android.hms.agent.common.ThreadUtil;
import com.ralmevia.chatdata.GreenDaoManager;
import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatContact;
import com.ralmevia.chatdata.model.ContactResponse;
import com.ralmevia.chatdata.model.SortedContacts;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactAidEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactResult;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.functions.Func1;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class IMChatDataManager {

    /**
     * Created eagerly when the class loads, so the EventBus registration in the constructor
     * happens once for the process.
     */
    private static IMChatDataManager instance = new IMChatDataManager();
    // 下次请求请求联系人列表的版本号
    private long nextVersionId = 0;
    // 当前已获取联系人列表次数
    private int contactCycles = 0;

    /**
     * Set when a sync is asked for while one is running; the running sync's completion or error
     * handler then starts one more.
     */
    private boolean hasNewRequest = false;
    /**
     * True from the start of a request until onSyncComplete or onSyncError; once the request is 30
     * seconds old it no longer blocks a new one.
     */
    private boolean isRequesting = false;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Start time in milliseconds of the last request; volatile because onEventMainThread writes it
     * outside the synchronized methods.
     */
    private volatile long lastRequestTime = 0;

    public static IMChatDataManager getInstance() {
        return instance;
    }

    private IMChatDataManager() {
        // The isRegistered check keeps the singleton from being registered twice; registration is
        // what delivers ToggleEvent to onEventMainThread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    public void onEventMainThread(ToggleEvent event) {
        if (event == null) return;
        // 重置同步相关参数
        if (event.isEnabled()) {
            nextVersionId = 0;
            contactCycles = 0;
            // Clearing unsubscribes any sync in flight, so its completion handler will not run and
            // replay a pending request.
            if (subscriptions.hasSubscriptions()) {
                subscriptions.clear();
            }
            lastRequestTime = 0;
            isRequesting = false;
            hasNewRequest = false;
            IMChatStatisticsManager.getInstance().reset();
        }
    }

    // 同步联系人列表；请求过于频繁时合并处理
    public synchronized void startSyncImChatContacts() {
        Logger.log("IMChatDataManager", "call: startSyncImChatContacts:isRequesting = " + isRequesting + ", hasNewRequest = " + hasNewRequest);
        if (GreenDaoManager.getSession() == null) {
            return;
        }
        // Example: a call 400 ms after the last request only pushes the current data to the view
        // and sends nothing.
        if (System.currentTimeMillis() - lastRequestTime < 1000) {// 距离上次请求不足1秒时只刷新页面
            IMChatStatisticsManager.getInstance().pushViewData();
            return;
        }
        // 如果正在请求中且请求时间未超过30秒，则记录新请求并返回
        if (isRequesting && (System.currentTimeMillis() - lastRequestTime < 30000)) {
            hasNewRequest = true;
            return;
        }
        // 标记开始请求，并更新时间
        isRequesting = true;
        // Reached with isRequesting still true only when the old request is 30 seconds or older;
        // clearing unsubscribes it before the new one starts.
        if (subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
        hasNewRequest = false;
        lastRequestTime = System.currentTimeMillis();
        Observable<?> observable = buildContactSyncObservable();
        // Emitted items are discarded; the work happens inside the observable, and only the
        // terminal events matter because they reset isRequesting.
        Subscription subscription = observable
                .subscribe(IMChatDataManager::ignore, this::onSyncError, this::onSyncComplete);
        subscriptions.add(subscription);
    }


    /**
     * An error ends the sync just as completion does, so a request that arrived meanwhile still
     * runs; the nested synchronized call re-enters the same monitor.
     */
    private synchronized void onSyncError(Throwable t) {
        Logger.log("IMChatDataManager", "startSyncImChatContacts() error:isRequesting = " + isRequesting + ", hasNewRequest = " + hasNewRequest);
        isRequesting = false;
        // 有新请求时重新同步
        if (hasNewRequest) {
            startSyncImChatContacts();
        }
    }

    private synchronized void onSyncComplete() {
        Logger.log("IMChatDataManager", "startSyncImChatContacts() complete:isRequesting = " + isRequesting + ", hasNewRequest = " + hasNewRequest);
        isRequesting = false;
        // 有新请求时重新同步
        if (hasNewRequest) {
            startSyncImChatContacts();
        }
    }

    /**
     * Resets the page counter so each sync may again fetch up to 20 pages, then lets ChatManager
     * drive paging through requestContacts.
     */
    private synchronized Observable<?> buildContactSyncObservable() {
        Logger.log("IMChatDataManager", "startSyncImChatContacts() called:contact_cycles = " + contactCycles + ", next_version_id = " + nextVersionId);
        // 每次同步前重置请求次数
        contactCycles = 0;
        Observable<?> responseObservable = ChatManager.getInstance()
                .loadContacts((Func1<SortedContacts, Observable<ContactResponse>>) this::requestContacts, new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The action is typed on Object, so the values it receives are cast to
                        // IChatContact lists without a check.
                        handleContacts((List<IChatContact>) o);
                    }

                    public void handleContacts(List<IChatContact> chats) {
                        if (!CollectionUtils.isEmpty(chats)) {
                            Logger.log("IMChatDataManager", "call() called with: list = [" + chats.size() + "]\uff0c type="
                                    + chats.get(0).getContact_type());
                        } else {
                            Logger.log("IMChatDataManager", "call() called with: list is empty!");
                        }
                        // A copy goes to the executor, so later changes to the list passed in do
                        // not reach the statistics processing.
                        List<IChatContact> refreshContacts = new ArrayList<>(chats);
                        ThreadUtil.INST.execute(() -> postToStatistics(refreshContacts));
                    }

                    private void postToStatistics(List<IChatContact> contacts) {
                        IMChatStatisticsManager.getInstance().putContactList(contacts);

                    }
                });

        return responseObservable;
    }


    /**
     * Seeds nextVersionId from the locally stored version only while no version is known. Example:
     * local versionId 500 with nextVersionId 0 requests version 500; once a response sets
     * nextVersionId to 620, the local value is ignored.
     */
    private Observable requestContacts(SortedContacts sortedContacts) {
        if (nextVersionId == 0 && sortedContacts != null && sortedContacts.versionId != 0) {
            nextVersionId = sortedContacts.versionId;
        }
        Logger.log("IMChatDataManager", "call() called with: param = [" + nextVersionId + ", " + contactCycles + "]");
        // update_time is the current time; each HTTP response is mapped to a ContactResponse for
        // ChatManager.
        return IMChatNetManager.getContactList(getNextVersionId(), System.currentTimeMillis()).map(this::parseContactResponse);
    }

    /**
     * Counts pages. After 20 pages in one sync it returns an empty list without reading the result
     * or setting hasMore, which ends the paging.
     */
    private ContactResponse parseContactResponse(HttpResponse<IMChatContactResult> result) {
        Logger.log("IMChatDataManager", "result rsp = [" + result + "], contact_cycles = " + contactCycles);
        ContactResponse response = new ContactResponse();
        // 最多连续请求20次
        if (contactCycles < 20) {
            contactCycles += 1;
            if (result.success && result.getData() != null && result.getData().chats != null) {

                Logger.log("IMChatDataManager", "result list = [" + result.getData().chats.size() + " from net]");
                List<IMChatContactAidEntity> chats = result.getData().chats;
                //设置下次取版本号
                nextVersionId = result.getData().next_version_id;
                List<IChatContact> list = new ArrayList<>();
                for (int i = 0; chats != null && i < chats.size(); i++) {
                    IChatContact contact = new IMChatContactEntity();
                    ((IMChatContactEntity) contact).setValue(chats.get(i));
                    list.add(contact);
                }
                response.contacts = list;
                // Only has_more equal to 1 asks for another page.
                response.hasMore = result.getData().has_more == 1;
            } else {
                // A failed or empty response gives an empty list and leaves nextVersionId
                // unchanged, so the next sync asks for the same version again.
                response.contacts = new ArrayList<>();
            }
        } else {
            response.contacts = new ArrayList<>();
        }
        return response;
    }

    public long getNextVersionId() {
        return nextVersionId;
    }


    /**
     * onNext handler; the emitted values are not used.
     */
    private static void ignore(Object o) {
    }
}
