package com.quavatro.cyvozo.business.audio.audience.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In Kai's room, Lina sends a line from the chat input; Kai, in the room on his own connection, gets it
 * from the server with her name; Kai's entry line and his line, sent on his connection, show in Lina's public chat.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100001);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void aLineGoesToTheOthersInTheRoomAndTheirsShowsInTheChat() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));
        RoomSession.RemoteUser kai = session.remote(100002, "1700002");
        RoomSession.await(() -> ("\n" + chatLines(room.findViewById(R.id.room_chatter_recycler_view))).contains("\nKai 进入了房间\n")); // his entry line names him once

        RoomSession.tap(room.findViewById(R.id.tv_chat));
        ((EditText) room.findViewById(R.id.edittext_chat)).setText("Hello Night Talk");
        RoomSession.tap(room.findViewById(R.id.btn_send));
        RoomSession.await(() -> kai.pushes.stream().anyMatch(p -> p.contains("\"tp\":\"pub\"") && p.contains("Hello Night Talk") && p.contains("\"nic\":\"Lina\"")));

        kai.send(2003, "{\"b\":{\"ev\":\"c.ch\"},\"tp\":\"pub\",\"c\":\"Welcome Lina\",\"to\":0,\"liveid\":\"1700002\"}");
        RoomSession.await(() -> chatLines(room.findViewById(R.id.room_chatter_recycler_view)).contains("Kai：Welcome Lina"));
        RoomSession.await(() -> chatLines(room.findViewById(R.id.room_chatter_recycler_view)).contains("Lina：Hello Night Talk")); // after her medal's picture
    }

    private static String chatLines(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder lines = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) lines.append(chatLines(((ViewGroup) view).getChildAt(i)));
        return lines.toString();
    }
}
