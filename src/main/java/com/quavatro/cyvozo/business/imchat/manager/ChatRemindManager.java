package com.quavatro.cyvozo.business.imchat.manager;

import com.quavatro.cyvozo.business.imchat.model2.CodeHolder;
import com.ralmevia.chatdata.entity.IChatContact;

import java.util.List;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

/**
 * Unread reminders of the private chat: the badge count of the message tab and the longest voice
 * message. Each time the contact lists are sorted again, CodeHolder(1) is posted so badges update.
 */
public class ChatRemindManager {

    /** Longest voice message in seconds. */
    private static final int SOUND_UPLIMIT_SECONDS = 60;

    private static volatile ChatRemindManager instance;

    private final Action1<List<IMChatStatisticsManager.ChatContactType>> contactsListener =
            new Action1<List<IMChatStatisticsManager.ChatContactType>>() {
                @Override
                public void call(List<IMChatStatisticsManager.ChatContactType> types) {
                    EventBus.getDefault().post(new CodeHolder(1));
                }
            };

    public static ChatRemindManager getInstance() {
        if (instance == null) {
            synchronized (ChatRemindManager.class) {
                if (instance == null) {
                    instance = new ChatRemindManager();
                }
            }
        }
        return instance;
    }

    public void registerListener() {
        IMChatStatisticsManager.getInstance().addViewDataListener(contactsListener);
    }

    /**
     * Unread messages of the general and greeting contacts and of the system contact.
     */
    public int getTotalRemind() {
        IMChatStatisticsManager statistics = IMChatStatisticsManager.getInstance();
        int total = sumUnread(statistics.getGeneralContacts()) + sumUnread(statistics.getGreetContacts());
        IChatContact special = statistics.getSpecialContact();
        if (special != null && special.getUnread_count() > 0) {
            total += special.getUnread_count();
        }
        return total;
    }

    private static int sumUnread(List<IChatContact> contacts) {
        int sum = 0;
        for (IChatContact contact : contacts) {
            if (contact != null && contact.getUnread_count() > 0) {
                sum += contact.getUnread_count();
            }
        }
        return sum;
    }

    /** Longest voice message in seconds. */
    public int getSoundUplimit() {
        return SOUND_UPLIMIT_SECONDS;
    }
}
