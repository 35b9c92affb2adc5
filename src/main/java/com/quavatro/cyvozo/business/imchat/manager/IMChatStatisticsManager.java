/*
 * Holds the classified contact data behind the chat list views and tells registered listeners when
 * to redraw. putContactList drops any queued job on a dedicated "query_contact" HandlerThread and
 * posts a new one. That job splits the contacts by contact_type into general, greet and one
 * special contact, then fills each general or greet contact's last message from the local
 * database. restartRequested lets a newer putContactList or reset stop a job already running, and
 * refreshScheduled makes the first finished classification refresh the view before the slower
 * message lookup. Refreshes are posted to the main thread and call every listener with the fixed
 * GENERAL, GREET, SYSTEM list.
 */
package com.quavatro.cyvozo.business.imchat.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.ralmevia.chatdata.ChatDBManager;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.json.GsonUtils;
import com.quavatro.cyvozo.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

public class IMChatStatisticsManager {

    /**
     * volatile keeps the double-checked locking in getInstance from publishing a half-built
     * instance.
     */
    private static volatile IMChatStatisticsManager instance;
    // 一般联系人列表数据
    private List<IChatContact> generalContacts = Collections.synchronizedList(new ArrayList<IChatContact>());
    // 招呼消息列表数据
    private List<IChatContact> greetContacts = Collections.synchronizedList(new ArrayList<IChatContact>());
    /**
     * Written on the worker thread and read by getSpecialContact without locking; only
     * contact_type 100 sets it.
     */
    private IChatContact specialContact;

    // 数据列表变化监听器
    private List<Action1<List<ChatContactType>>> viewDataListeners = new ArrayList<>();
    /**
     * Built on the main looper, so every refresh posted through it runs on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workerHandler;
    /**
     * Set by putContactList and reset to ask a running job to stop; volatile so the worker thread
     * sees a write made on another thread.
     */
    private volatile boolean restartRequested = false;
    /**
     * Becomes true after the first early refresh is posted and false again only in reset, so only
     * the first classification after start or reset posts an early refresh.
     */
    private boolean refreshScheduled = false;

    public static IMChatStatisticsManager getInstance() {
        if (instance == null) {
            synchronized (IMChatStatisticsManager.class) {
                if (instance == null) {
                    instance = new IMChatStatisticsManager();
                }
            }
        }
        return instance;
    }

    private IMChatStatisticsManager() {
        // 创建独立的后台线程（"query_contact"）用于联系人数据统计
        HandlerThread workerThread = new ShadowHandlerThread("query_contact",
                "\u200bcom.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager");
        ShadowThread.setThreadName(workerThread, "\u200bcom.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager").start();
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // bound to the worker thread.
        workerHandler = new Handler(workerThread.getLooper());
    }

    public void addViewDataListener(Action1<List<ChatContactType>> listener) {
        // A listener already present is not added again, so each one is called once per push.
        if (!viewDataListeners.contains(listener)) {
            viewDataListeners.add(listener);
        }
    }

    public void removeViewDataListener(Action1<List<ChatContactType>> listener) {
        viewDataListeners.remove(listener);
    }

    /**
     * synchronized because it runs both from main-thread posts and directly from
     * IMChatDataManager's throttled path.
     */
    public synchronized void pushViewData() {
        Logger.log("IMChatStatisticsManager", "chat/pushViewData() called");
        // 统一返回 GENERAL、GREET、SYSTEM
        List<ChatContactType> types = new ArrayList<>();
        types.add(ChatContactType.GENERAL);
        types.add(ChatContactType.GREET);
        types.add(ChatContactType.SYSTEM);
        for (Action1<List<ChatContactType>> viewDataListener : viewDataListeners) {
            viewDataListener.call(types);
        }
    }

    // 在后台线程处理联系人列表，取消尚未执行的处理
    public void putContactList(List<IChatContact> contactList) {
        Logger.log("IMChatStatisticsManager", "chat/start putContactList");
        // Removing all pending work drops a job still queued for an older list; a job already
        // running is stopped through restartRequested instead.
        workerHandler.removeCallbacksAndMessages(null);
        // The flag is set before posting so a job in progress breaks out at its next check; the
        // new job clears it when it starts.
        restartRequested = true;
        workerHandler.post(() -> processContactSnapshot(contactList));
    }

    private void processContactSnapshot(List<IChatContact> snapshot) {
        // 先复制一份，避免修改源列表
        List<IChatContact> safeCopy = new ArrayList<>(snapshot);
        processContactList(safeCopy);
    }

    private void processContactList(List<IChatContact> originalList) {
        Logger.log("IMChatStatisticsManager", "chat/processContactList() called with: size = [" + originalList.size() + "]");
        // The lists are emptied first, so readers may briefly see empty or partial lists while a
        // job runs.
        generalContacts.clear();
        greetContacts.clear();
        specialContact = null;
        // Cleared only after the reset above, so a putContactList arriving after this point stops
        // this job.
        restartRequested = false;
        List<IChatContact> contactsToRefresh = new ArrayList<>();
        // 根据contact_type区分：0/2 一般联系人；1 招呼消息；100 特殊联系人
        for (IChatContact contact : originalList) {
            if (contact == null) {
                continue;
            }
            if (restartRequested) {
                break;
            }
            // Example: types 0, 1, 2, 100 and 5 give two general contacts, one greet contact and
            // the special contact; the type-5 contact is dropped.
            switch (contact.getContact_type()) {
                case 0:
                case 2:
                    // 一般联系人
                    generalContacts.add(contact);
                    contactsToRefresh.add(contact);
                    break;
                case 1:
                    // 招呼消息联系人
                    greetContacts.add(contact);
                    contactsToRefresh.add(contact);
                    break;
                case 100:
                    specialContact = contact;
                    break;
            }
        }

        // A job stopped during classification posts no refresh, leaving the view to the newer job.
        if (restartRequested) {
            return;
        }
        // 首次分类完成后先刷新一次界面
        boolean refreshPosted = false;
        // Example: the first run posts a refresh here and another after the message lookup; later
        // runs post only the final one.
        if (!refreshScheduled) {
            mainHandler.post(this::pushViewData);
            refreshScheduled = true;
            refreshPosted = true;
        }
        // With no general or greet contacts the message lookup is skipped and one refresh is posted.
        if (CollectionUtils.isEmpty(contactsToRefresh)) {
            if (!refreshPosted) {
                mainHandler.post(this::pushViewData);
            }
            return;
        }

        for (IChatContact c : contactsToRefresh) {
            if (restartRequested) {
                return;
            }
            List<ChatMessage> msgList =
                    ChatDBManager.getRecentMessages(1, c.getPeer_id());
            if (CollectionUtils.isEmpty(msgList)) {
                continue;
            }
            ChatMessage lastMsg = msgList.get(0);
            // last_msgid 大于0时，只在消息id一致且 delete_flag 为2时更新 last_msg
            if (c.getLast_msgid() > 0) {
                if (lastMsg.getMsgid() == c.getLast_msgid()
                        && lastMsg.getDelete_flag() == 2) {
                    c.setLast_msg(GsonUtils.toJson(lastMsg));
                }
            } else {
                // When the contact has no positive last_msgid, the newest local message is always
                // taken.
                c.setLast_msg(GsonUtils.toJson(lastMsg));
            }

        }
        mainHandler.post(this::pushViewData);
    }

    public List<IChatContact> getGeneralContacts() {
        return new ArrayList<>(generalContacts);
    }

    public void removeGeneralContact(int index) {
        // Locking on the synchronized list's own monitor makes the size check and removal one
        // step; an index at or past the size is ignored.
        synchronized (generalContacts) {
            if (index < generalContacts.size()) {
                generalContacts.remove(index);
            }
        }
    }

    public void removeGreetContact(int index) {
        synchronized (greetContacts) {
            if (index < greetContacts.size()) {
                greetContacts.remove(index);
            }
        }
    }

    public List<IChatContact> getGreetContacts() {
        return new ArrayList<>(greetContacts);
    }

    public IChatContact getSpecialContact() {
        return specialContact;
    }

    public enum ChatContactType {
        GENERAL,
        GREET,
        SYSTEM
    }

    /**
     * Marks any running job to stop and drops queued jobs before clearing, so the next
     * putContactList starts from empty lists and posts its early refresh again.
     */
    public void reset() {
        restartRequested = true;
        workerHandler.removeCallbacksAndMessages(null);
        generalContacts.clear();
        greetContacts.clear();
        specialContact = null;
        refreshScheduled = false;
    }
}
