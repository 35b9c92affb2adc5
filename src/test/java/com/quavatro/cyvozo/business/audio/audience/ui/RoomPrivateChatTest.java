/*
 * In room 1700002 the test opens the private chat list, then the conversation with user 100002,
 * and sends a line through the sheet. The reply is played through the server's HTTP message API as
 * user 100002, then delivered as a pass-through push to InkeJMsgReceiver. setUp creates the IM
 * module and push receivers before the room is entered, in the order of create then login.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.IMChatModule;
import com.quavatro.cyvozo.business.push.receiver.PushReceiverManager;
import com.quavatro.cyvozo.business.user.account.ui.view.ToggleEvent;
import com.quavatro.cyvozo.push.platform.jpush.InkeJMsgReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.jpush.android.api.CustomMessage;
import de.greenrobot.event.EventBus;

/**
 * In Kai's room, Lina taps the private-chat icon; the chat list sheet shows her conversation with Kai, a tap
 * opens it in the room's chat sheet, her line goes to the server, and Kai's reply shows in the sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPrivateChatTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().post(new ToggleEvent(true)); // the contact sync starts afresh
        session = new RoomSession(100001);
        IMChatModule chat = new IMChatModule(); // as the app's start creates it and hands the login on
        chat.onCreate(session.app);
        // onCreate has to come first; onLogin hands the signed-in user on to the module.
        chat.onLogin();
        // Registered before the test so the push delivered later has a handler.
        PushReceiverManager.register(); // as the push component does at start
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void aConversationOpensAndAnswersInsideTheRoom() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        RoomSession.tap(room.findViewById(R.id.img_private_chat));
        Dialog list = ShadowDialog.getLatestDialog();
        RoomSession.await(() -> text(list.getWindow().getDecorView(), "Kai") != null);
        View row = text(list.getWindow().getDecorView(), "Kai");
        while (!row.isClickable()) row = (View) row.getParent();
        RoomSession.tap(row);

        // A new dialog, not the list, holding the message input means the conversation sheet has
        // opened.
        RoomSession.await(() -> ShadowDialog.getLatestDialog() != list && ShadowDialog.getLatestDialog().findViewById(R.id.messageInput) != null);
        Dialog chat = ShadowDialog.getLatestDialog();
        View sheet = chat.getWindow().getDecorView();
        RoomSession.await(() -> text(sheet, "I'll bring friends") != null); // the conversation has loaded
        ((EditText) sheet.findViewById(R.id.messageInput)).setText("See you on the mic");
        RoomSession.tap(sheet.findViewById(R.id.messageSendButton));
        RoomSession.await(() -> text(sheet, "See you on the mic") != null);

        // Kai, in his app, has her line and answers; the message's pass-through push reaches Lina's
        String kai = "http://127.0.0.1:" + session.server.httpPort + "/api/v2/message/%s?uid=100002&sid="
                + session.server.state.login(session.server.state.user(100002)) + "&peer_id=100001";
        // Both URLs act as user 100002 with a session id the server state issues at login; "%s" is
        // filled with "fetch" or "send".
        assertTrue(get(String.format(kai, "fetch")).contains("See you on the mic"));
        // A send uses type 1, the current time as seq_id and URL-encoded JSON content; dm_error 0
        // means the server accepted it.
        assertTrue(get(String.format(kai, "send") + "&type=1&seq_id=" + System.currentTimeMillis() + "&content="
                + URLEncoder.encode("{\"text_content\":{\"content\":\"Come up to seat 2\"}}", "UTF-8")).contains("\"dm_error\":0"));
        CustomMessage push = new CustomMessage();
        // The taskid is made from nanoTime so it differs on every run.
        push.message = "{\"type\":\"msg\",\"taskid\":\"m-" + System.nanoTime() + "\",\"sender\":100002,\"abs\":\"Kai: Come up to seat 2\"}";
        // Hands the push straight to the receiver's handler.
        new InkeJMsgReceiver().onMessage(session.app, push);
        RoomSession.await(() -> text(sheet, "Come up to seat 2") != null);
    }

    private static String get(String url) throws java.io.IOException {
        // The stream is closed when reading ends or fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static View text(View view, String text) {
        // A substring match with no visibility check, so it also finds text inside a longer line;
        // the first hit depth-first is returned, or null.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
