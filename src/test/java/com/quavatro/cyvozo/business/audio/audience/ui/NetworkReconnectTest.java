package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import server.Conn;

/**
 * Lina is in Kai's room when her phone's network goes and a Wi-Fi network comes back. The system's
 * connectivity broadcast reaches the app's receiver: the room tells her the network is gone, then back, and her
 * long connections are taken over at once, the room's broadcast one subscribed to the room again; what Kai says
 * afterwards comes to her screen over it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkReconnectTest {
    private RoomSession session;

    @Before
    public void setUp() throws Exception {
        // A new process: the app-wide network receiver is registered anew, with this test's application.
        java.lang.reflect.Field config = ConfigManager.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        session = new RoomSession(100001);
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    @Test
    public void aNetworkThatComesBackTakesTheRoomsConnectionOverAtOnce() throws Exception {
        AudioRoomActivity room = session.enter("1700002");
        RoomSession.await(() -> "在线 1".equals(((TextView) room.findViewById(R.id.tv_num)).getText().toString()));
        RoomSession.await(() -> !roomConnections().isEmpty());
        List<Conn.Client> before = roomConnections();

        network(null);
        assertEquals("无网络连接，请检查网络设置", toast());
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("网络已连接", toast());
        RoomSession.await(() -> roomConnections().stream().anyMatch(client -> !before.contains(client)));
        RoomSession.await(() -> before.stream().noneMatch(session.server.conn.clients::contains));

        RoomSession.RemoteUser kai = session.remote(100002, "1700002");
        kai.send(2003, "{\"b\":{\"ev\":\"c.ch\"},\"tp\":\"pub\",\"c\":\"Still here?\",\"to\":0,\"liveid\":\"1700002\"}");
        RoomSession.await(() -> text(room.findViewById(R.id.room_chatter_recycler_view)).contains("Kai：Still here?"));
    }

    /** Lina's connections that the server holds in the room's group. */
    private List<Conn.Client> roomConnections() {
        return session.server.conn.clients.stream().filter(client -> client.uid == 100001 && client.groups.contains("1700002")).collect(Collectors.toList());
    }

    /** The phone's active network becomes this one (null: none), and the system says so. */
    private void network(NetworkInfo info) {
        shadowOf(session.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        session.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RoomSession.idle();
    }

    private static String toast() {
        return text(ShadowToast.getLatestToast().getView()).trim();
    }

    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder lines = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) lines.append(text(((ViewGroup) view).getChildAt(i)));
        return lines.toString();
    }
}
