/*
 * Checks that the message list adapter inserts and drops date header rows as it lays messages out,
 * and that a reused link row forgets an earlier link. Each message is built from a ChatMessage by
 * the model's toUiMessage after the peer user is set on that model. The adapter's getItemCount
 * counts header rows as well as messages, so each count below is messages plus headers.
 */
package com.quavatro.cyvozo.business.imchat.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;

import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.model.IMChatMessageModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.ralmevia.chatdata.entity.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The private chat list puts a date header above a message that comes five minutes or more after
 * the message above it (4:59 stays under the same header), and drops a header left without
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesListAdapterTest {
    /**
     * Base creation time in milliseconds; every message time is an offset from it.
     */
    private static final long T0 = 1700000000000L;

    /**
     * One model per test instance, shared by both helpers, so the peer set in a test applies to
     * every message it builds.
     */
    private final IMChatMessageModel model = new IMChatMessageModel();

    /**
     * Builds a type 1 message whose id is seq and whose text is "m" followed by seq, so it can be
     * found by id and its text checked.
     */
    private UiMessageEntity received(long seq, long createTime) {
        ChatMessage message = new ChatMessage();
        message.setType(1);
        message.setMsgid(seq);
        message.setCreate_time(createTime);
        message.setContent("{\"text_content\":{\"content\":\"m" + seq + "\"}}");
        return model.toUiMessage(message, seq);
    }

    @Test
    public void dateHeaderGoesAboveAMessageFiveMinutesAfterThePreviousOne() {
        UserModel peer = new UserModel();
        peer.id = 42;
        model.setPeerUser(peer);
        MessagesListAdapter<UiMessageEntity> adapter = new MessagesListAdapter<>("7", new MessageHolders(), null);

        // 299 seconds, which is 299000 ms: one second short of the five-minute gap that starts a
        // new header.
        long almostFive = (4 * 60 + 59) * 1000L;
        adapter.setMessages(Arrays.asList(received(1, T0), received(2, T0 + almostFive),
                received(3, T0 + 2 * almostFive)), false);
        // one header: each message is 4:59 after the one above it
        assertEquals(4, adapter.getItemCount());
        // Message 4 comes exactly 300000 ms after message 3, so it gets a header of its own: 4
        // rows plus a header and a message make 6.
        adapter.addMessage(received(4, T0 + 2 * almostFive + 5 * 60 * 1000L), false);
        assertEquals(6, adapter.getItemCount());
        // getItems holds only the four messages, without the two header rows.
        assertEquals(4, adapter.getItems().size());
        assertEquals("m4", adapter.findMessage(4).getMsgUiText());

        // the last message goes, and its header with it
        adapter.removeMessage(4);
        // Back to three messages under one header.
        assertEquals(4, adapter.getItemCount());
        assertNull(adapter.findMessage(4));
        // an older page above: laid out anew, the 4:59 gap to the first message needs no header
        adapter.prependMessages(Arrays.asList(received(0, T0 - almostFive)), false);
        // Message 0 is 4:59 before message 1, so the four messages share one header: 5 rows.
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    public void aLinkRowReusedForATextWithoutUrlNoLongerOpensTheOldLink() {
        SoLoader.setInTestMode(); // the sender's portrait
        Fresco.initialize(RuntimeEnvironment.getApplication());
        UserModel peer = new UserModel();
        peer.id = 42;
        model.setPeerUser(peer);
        // A real activity context is needed to inflate the incoming text row layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout list = new FrameLayout(activity);
        MessageHolders.IncomingLinkMessageViewHolder<UiMessageEntity> holder = new MessageHolders.IncomingLinkMessageViewHolder<>(
                LayoutInflater.from(activity).inflate(R.layout.item_incoming_text_message, list, false));

        // The first bind sets a link, so the text gets a click listener; the second bind must
        // remove it.
        holder.onBind(link(1, "{\"text_content\":{\"content\":\"open\",\"url\":\"https://example.com/a\"}}"), null, null);
        holder.onBind(link(2, "{\"text_content\":{\"content\":\"plain\"}}"), null, null);
        assertFalse(holder.itemView.findViewById(R.id.messageText).hasOnClickListeners());
    }

    private UiMessageEntity link(long seq, String content) {
        ChatMessage message = new ChatMessage();
        // Type 10 is the type the link holder is bound to here; the content JSON decides whether a
        // url is present.
        message.setType(10);
        message.setMsgid(seq);
        message.setCreate_time(T0);
        message.setContent(content);
        return model.toUiMessage(message, seq);
    }
}
