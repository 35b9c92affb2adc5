package com.quavatro.cyvozo.business.imchat.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quavatro.cyvozo.business.imchat.model2.CodeHolder;
import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.IChatContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ChatRemindManagerTest {

    private final List<CodeHolder> posted = new ArrayList<>();

    public void onEvent(CodeHolder holder) {
        posted.add(holder);
    }

    private static IChatContact contact(int peerId, int type, int unread) {
        ChatContact c = new ChatContact();
        c.setPeer_id(peerId);
        c.setContact_type(type);
        c.setUnread_count(unread);
        return c;
    }

    @Test
    public void badgeCountsUnreadOfSortedContactsAndIsAnnounced() throws Exception {
        EventBus.getDefault().register(this);
        ChatRemindManager.getInstance().registerListener();
        List<IChatContact> contacts = new ArrayList<>();
        contacts.add(contact(1, 0, 2));   // general
        contacts.add(contact(2, 1, 3));   // greeting
        contacts.add(contact(3, 100, 4)); // system
        contacts.add(contact(4, 7, 50));  // unknown type: not listed
        contacts.add(contact(5, 2, 0));   // general, read

        IMChatStatisticsManager.getInstance().putContactList(contacts);
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (!posted.isEmpty()) {
                break;
            }
            Thread.sleep(20);
        }

        assertTrue(posted.size() >= 1);
        assertEquals(1, posted.get(0).code);
        assertEquals(9, ChatRemindManager.getInstance().getTotalRemind());
        EventBus.getDefault().unregister(this);
    }
}
