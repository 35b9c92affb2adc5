package com.quavatro.cyvozo.business.imchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.imchat.manager.QuietlyGreetManager;
import com.quavatro.cyvozo.business.main.presenter.MainSessionPresenter;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.ralmevia.chatdata.ChatDBManager;
import com.ralmevia.chatdata.GreenDaoManager;
import com.ralmevia.chatdata.entity.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.Rooms;
import server.Server;

/**
 * Quick phrases: MainActivity's session check asks the server whether they show (it answers on); the chat
 * with Kai then shows the quick-phrase bar, and a tap on a phrase sends it; the keyboard's send key sends a typed line.
 * The chat names the room the peer is in.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatQuickPhrasesTest {
    private Server server;
    private ActivityController<IMChatRoomActivity> chat;

    @Before
    public void setUp() throws Exception {
        server = ChatLogin.startServer();
        QuietlyGreetManager.INSTANCE.setFastChatEnabled(false); // as at the app's start
        ChatLogin.logIn(server, 100001);
    }

    @After
    public void tearDown() {
        if (chat != null) chat.pause().stop().destroy();
        UserManager.getInstance().logout();
        Server.stop();
    }

    @Test
    public void theSessionCheckTurnsTheQuickPhrasesOnAndATapSendsOne() throws Exception {
        new MainSessionPresenter(null).checkSession();
        waitFor(QuietlyGreetManager.INSTANCE::getFastChatEnabled);

        chat = Robolectric.buildActivity(IMChatRoomActivity.class, ChatLogin.chatWith(100002, "Kai")).setup();
        // the chat so far, fetched once the chat knows both users: a message sent before then is dropped (no user card)
        RecyclerView list = chat.get().findViewById(R.id.messagesList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View bar = chat.get().findViewById(R.id.fast_chat_suspend_view);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TextView phrase = firstPhrase(bar);
        String text = phrase.getText().toString();
        ((View) phrase.getParent()).performClick();
        waitFor(() -> text.equals(sentText()));
    }

    @Test
    public void theKeyboardsSendKeySendsTheTypedLine() throws Exception {
        chat = Robolectric.buildActivity(IMChatRoomActivity.class, ChatLogin.chatWith(100002, "Kai")).setup();
        RecyclerView list = chat.get().findViewById(R.id.messagesList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        EditText input = chat.get().findViewById(R.id.messageInput);
        input.setText("See you at eight");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> "See you at eight".equals(sentText()));
    }

    @Test
    public void theChatNamesTheRoomThePeerIsIn() throws Exception {
        Rooms.room(server.state, "1700002").online.add(100003L); // Mei is in Kai's Night Talk, not her own room
        chat = Robolectric.buildActivity(IMChatRoomActivity.class, ChatLogin.chatWith(100003, "Mei")).setup();
        waitFor(() -> ChatLogin.text(chat.get().findViewById(R.id.in_room_layout), "正在Night Talk") != null);
    }

    /** The text of the last message of Lina's chat with Kai once the server took it, or null. */
    private static String sentText() {
        GreenDaoManager.getSession().clear();
        ChatMessage last = ChatDBManager.getLatestMessage(100002);
        if (last == null || last.getStatus() != 0) return null;
        return new JsonParser().parse(last.getContent()).getAsJsonObject()
                .getAsJsonObject("text_content").get("content").getAsString();
    }

    private static TextView firstPhrase(View view) {
        if (view.getId() == R.id.fastText) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = firstPhrase(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
