/*
 * Sends a message through ChatManager.loadMessage with a function in place of the server, with
 * every Rx step on the test thread. It then reads the stored message and contact back from
 * GreenDao. The callback's positions are collected in steps, in the order they are reported. setUp
 * has to install the hooks and reset AndroidSchedulers before opening the database and sending.
 */
package com.ralmevia.chatdata;

import static org.junit.Assert.assertEquals;

import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.model.MessageSendRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ChatManagerSendTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Integer> steps = new ArrayList<>();

    @Before
    public void runEverythingOnThisThread() {
        // With the IO scheduler made immediate, the whole send chain finishes inside subscribe, so
        // assertions right after send see the result.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        // registerSchedulersHook throws if a hook is already registered, so the plugins are reset
        // first.
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        // AndroidSchedulers keeps the main scheduler it made first: make it ask the hook again
        AndroidSchedulers.reset();
        GreenDaoManager.init(RuntimeEnvironment.getApplication(), "send-test.db");
    }

    @After
    public void resetHooks() {
        // Restores real schedulers so later tests in this JVM are not left on the immediate one.
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    private static MessageSendRequest request(long seqId, String text) {
        MessageSendRequest request = new MessageSendRequest();
        request.peerId = 42;
        request.seqId = seqId;
        request.type = 1;
        request.content = "{\"text_content\":{\"content\":\"" + text + "\"}}";
        request.contactUser = "{\"id\":42,\"nick\":\"Ann\"}";
        return request;
    }

    /** The server's answer to a send: the message with its new msg id, or failed with a reason. */
    private static Func1<IChatMessage, Observable<IChatMessage>> server(final long msgid, final int status) {
        // The reply copies time, content, type, seq id and peer from the sent message, and sets
        // the given msgid and status. Only status 5 carries the error text "blocked".
        return sent -> {
            ChatMessage reply = new ChatMessage(null, sent.getCreate_time(), 0, msgid, sent.getContent(), status,
                    sent.getType(), 0, true, sent.getSeq_id(), 0, sent.getPeer_id(), 0,
                    status == 5 ? "blocked" : null, 0);
            return Observable.just(reply);
        };
    }

    @SuppressWarnings("unchecked")
    private void send(MessageSendRequest request, Func1<IChatMessage, Observable<IChatMessage>> server) {
        // The cast gives the lambda its callback type. subscribe with no subscriber still runs the
        // chain, and on immediate schedulers it completes before returning.
        ChatManager.getInstance().loadMessage(request, server,
                (ChatManager.MessageIndexCallback<IChatMessage>) (message, position) -> steps.add(position))
                .subscribe();
    }

    @Test
    public void sendingMessageBecomesSentAndUpdatesTheConversation() {
        // Msgid 100 with status 0 stands for a successful send.
        send(request(7, "hi"), server(100, 0));

        // 0: shown as sending, 1: the server answered
        assertEquals(2, steps.size());
        assertEquals(0, (int) steps.get(0));
        assertEquals(1, (int) steps.get(1));
        GreenDaoManager.getSession().clear();
        // The stored message has the server's msgid 100 but keeps seq id 7 from the request, and
        // status 0.
        ChatMessage stored = ChatDBManager.getLatestMessage(42);
        assertEquals(100, stored.getMsgid());
        assertEquals(0, stored.getStatus());
        assertEquals(7, stored.getSeq_id());
        ChatContact contact = ChatDBManager.findContactByPeerId(42);
        // The contact's last msgid follows the server's reply, and its contact user is the
        // request's JSON.
        assertEquals(100, contact.getLast_msgid());
        assertEquals("{\"id\":42,\"nick\":\"Ann\"}", contact.getContact_user());
    }

    @Test
    public void rejectedMessageIsKeptAsFailedWithTheReason() {
        // Msgid 0 with status 5 stands for a rejection. The message must still be kept as failed,
        // with the server's reason and the request's seq id 8.
        send(request(8, "spam"), server(0, 5));

        GreenDaoManager.getSession().clear();
        List<ChatMessage> failed = ChatDBManager.getFailedMessages(42);
        assertEquals(1, failed.size());
        assertEquals(5, failed.get(0).getStatus());
        assertEquals("blocked", failed.get(0).getMsg_error());
        assertEquals(8, failed.get(0).getSeq_id());
    }
}
