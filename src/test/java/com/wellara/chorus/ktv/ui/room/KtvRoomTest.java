/*
 * Runs the KTV room end to end against the server from ChorusServer. User 100001 creates a room
 * from the hall, and the test acts as a second user, 100002, through HTTP calls with his session
 * and through a socket framed the way the connection expects. The tests cover a solo followed by
 * an accepted chorus; chat, a gift, an audience kick and closing the room; a phone call around a
 * song's start; and the room activity being recreated. createRoom keeps the room's controller in a
 * field for tearDown, and kaiEnters opens the socket that kaiSends writes to.
 */
package com.wellara.chorus.ktv.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.wellara.chorus.ChorusServer;
import com.wellara.chorus.R;
import com.wellara.chorus.application.BaseApplication;
import com.wellara.chorus.core.AppServices;
import com.wellara.chorus.ktv.event.room.GiveUpSongEvent;
import com.wellara.chorus.ktv.event.room.AudienceSelectedEvent;
import com.wellara.chorus.ktv.hall.view.HomeHallActivity;
import com.wellara.chorus.ktv.home.http.NetManager;
import com.wellara.chorus.ktv.view.room.KtvRoomActivity;
import com.wellara.chorus.ktv.view.room.KtvRoomFragment;
import com.wellara.chorus.utils.DownloadManager;
import com.wellara.chorus.utils.PhoneStateManager;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import de.greenrobot.event.EventBus;
import server.Server;

/**
 * The KTV room with a second phone (Kai, user 100002) that the test drives through the stand-in server's HTTP
 * calls and long connection, as his app would: singing and a chorus, the room's social parts,
 * a phone call.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = BaseApplication.class)
public class KtvRoomTest {
    private Server server;
    private Socket kai;
    /**
     * Set by createRoom; a test that destroys the room itself sets it back to null, so that
     * tearDown does not destroy it a second time.
     */
    private ActivityController<KtvRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        server = ChorusServer.start();
        ChorusServer.signIn(server, 100001);
    }

    @After
    public void tearDown() throws IOException {
        // The room is torn down and the socket closed before the user is logged out and the server
        // stopped.
        if (room != null) room.pause().stop().destroy();
        if (kai != null) kai.close();
        UserManager.getInstance().logout();
        AppServices.AtomParamsManager.getInstance().refresh();
        ChorusServer.stop();
    }

    /** Lina sings a solo; Kai asks to sing her duet along, she agrees, and both are called. */
    @Test
    public void soloThenChorus() throws Exception {
        KtvRoomActivity activity = createRoom();
        // subscribe() is called with no handlers; the outcome is seen through the song title the
        // room shows.
        NetManager.requestSelectSong(null, activity.liveModel.room_id, "1001", 1, "A").subscribe();
        TextView song = activity.findViewById(R.id.song_name);
        ChorusServer.until(() -> song.getText().toString().equals("正在演唱：Twinkle, Twinkle, Little Star"));
        View oneSinger = activity.findViewById(R.id.one_link_view);
        ChorusServer.until(() -> oneSinger.getVisibility() == View.VISIBLE);

        // A second pick, song 1005, is requested; the queue count reaching 2 shows that both picks
        // are held.
        NetManager.requestSelectSong(null, activity.liveModel.room_id, "1005", 2, "A").subscribe();
        ChorusServer.until(() -> ((TextView) activity.findViewById(R.id.song_num)).getText().toString().equals("2"));
        kaiCalls("/mf/ktv/chorus/ask", "room_id=" + activity.liveModel.room_id + "&song_id=1005&main_id=100001");
        // The view is built only to carry the room and song id to the listener, and is never
        // attached to the screen.
        KtvChorusApplyView requests = new KtvChorusApplyView(activity);
        requests.liveModel = activity.liveModel;
        requests.songId = "1005";
        new ChorusApplyItemListener(requests).onAccept(new UserModel(100002, "Kai", ""));
        ChorusServer.until(() -> "接受成功".equals(ShadowToast.getTextOfLatestToast()));

        // Ending the current song makes the room call the next pick, the duet, with both singers'
        // names and then its title.
        EventBus.getDefault().post(new GiveUpSongEvent()); // Lina cuts her solo: the duet is called
        TextView called = activity.findViewById(R.id.prepare_singer_name);
        ChorusServer.until(() -> called.getText().toString().equals("Lina & Kai请准备"));
        ChorusServer.until(() -> song.getText().toString().equals("正在演唱：Frère Jacques"));
    }

    /** Kai comes in, chats and sends a gift; Lina sees him in the audience, kicks him, closes the room. */
    @Test
    public void chatGiftAudienceKickClose() throws Exception {
        KtvRoomActivity activity = createRoom();
        String roomId = activity.liveModel.room_id;
        kaiEnters(roomId);
        TextView people = activity.findViewById(R.id.sing_user_num);
        // The audience count reaching 2 shows that Kai's entry over the socket reached Lina's
        // room.
        ChorusServer.until(() -> people.getText().toString().equals("2"));

        // Command 1003 carries a chat message; the text sits under an empty key next to the room
        // id.
        kaiSends(1003, "{\"\":\"Hi Lina\",\"liveid\":\"" + roomId + "\"}");
        ChorusServer.until(() -> chatterShows(activity, "Kai：Hi Lina"));
        // Command 1004 carries gift id 1 of type 0 to user 100001, which the chatter shows as
        // Kai's gift line to Lina.
        kaiSends(1004, "{\"liveid\":\"" + roomId + "\",\"id\":1,\"type\":0,\"to_uid\":100001}");
        ChorusServer.until(() -> chatterShows(activity, "Kai：送给Lina一个玫瑰"));

        // Selecting Kai in the audience opens his dialog, and its function button is the kick.
        EventBus.getDefault().post(new AudienceSelectedEvent(new UserModel(100002, "Kai", "")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_function).performClick();
        ChorusServer.until(() -> people.getText().toString().equals("1"));

        activity.finish();
        room.pause().stop().destroy();
        room = null;
        // The hall list is read as raw text, so indexOf checks whether the room id still appears
        // anywhere in it.
        ChorusServer.until(() -> kaiCalls("/mf/hall/list", "offset=0").indexOf(roomId) < 0);
    }

    /** A call that starts or ends tells the room's call listener; a song begun during the call plays after it. */
    @Test
    public void phoneCallPausesTheRoom() throws Exception {
        // Every media source is reported as 60,000 ms long and ready with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0)); // plays downloaded songs, as AppStart's
        KtvRoomActivity activity = createRoom();
        // The song and its lyric file are fetched from the server into the download folder before
        // the pick, replacing any earlier copies.
        for (String file : new String[] {"1003.wav", "1003.drc"}) { // Lina's pick downloads the song and its lyric
            try (InputStream in = url("http://127.0.0.1:" + server.httpPort + "/mf/song/" + file).openStream()) {
                Files.copy(in, Paths.get(DownloadManager.getDownloadDir(), file), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        NetManager.requestSelectSong(null, activity.liveModel.room_id, "1003", 1, "A").subscribe(); // she is called: 请准备
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        PhoneStateManager calls = PhoneStateManager.getInstance();
        // The room has registered its listener before any call begins.
        assertTrue(calls.callListener != null); // the room listens

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The call state is set on the shadow first and then announced by broadcast, so the state
        // is already in place when the broadcast is handled.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        ChorusServer.until(() -> calls.inCall);
        View singer = activity.findViewById(R.id.one_link_view);
        // The called song's singer view becomes visible while the call is still going on.
        ChorusServer.until(() -> singer.getVisibility() == View.VISIBLE); // the song begins during the call
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        ChorusServer.until(() -> !calls.inCall);
        // Once the call ends, the song's lyric line must appear somewhere inside the lyric view.
        ChorusServer.until(() -> find(activity.findViewById(R.id.drc_view), "Row, row, row your boat"));
    }

    /** A room screen rebuilt by the system (e.g. after a settings change) keeps one room, not two. */
    @Test
    public void recreatedRoomKeepsOneRoomFragment() throws Exception {
        createRoom();
        // recreate rebuilds the activity the way the system does, so any fragment restored from
        // the saved state is counted too.
        room.recreate();
        int rooms = 0;
        for (android.support.v4.app.Fragment f : room.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof KtvRoomFragment) rooms++;
        }
        assertEquals(1, rooms);
    }

    /** Lina creates her room in the hall and enters it as its owner. */
    private KtvRoomActivity createRoom() throws InterruptedException {
        // Lina taps create in the hall; the intent the hall starts is what builds the room screen,
        // which counts as ready when it shows one person.
        HomeHallActivity hall = Robolectric.buildActivity(HomeHallActivity.class).setup().get();
        hall.findViewById(R.id.iv_go).performClick();
        Intent[] next = new Intent[1];
        ChorusServer.until(() -> (next[0] = shadowOf(hall).getNextStartedActivity()) != null);
        room = Robolectric.buildActivity(KtvRoomActivity.class, next[0]).setup();
        TextView people = room.get().findViewById(R.id.sing_user_num);
        ChorusServer.until(() -> people.getText().toString().equals("1"));
        return room.get();
    }

    private static boolean chatterShows(Activity activity, String text) {
        View list = activity.findViewById(R.id.room_chatter_recycler_view);
        return find((android.view.ViewGroup) list, text);
    }

    /**
     * Searches depth first through all descendants for a TextView whose whole text equals the
     * given text, so only views present in the tree at that moment count.
     */
    private static boolean find(android.view.ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return true;
            if (child instanceof android.view.ViewGroup && find((android.view.ViewGroup) child, text)) return true;
        }
        return false;
    }

    /** Kai's app: an HTTP call with his session. */
    private String kaiCalls(String path, String query) {
        String session = server.state.user(100002).session;
        if (session == null) session = server.state.login(server.state.user(100002));
        URL url = url("http://127.0.0.1:" + server.httpPort + path + "?uid=100002&sid=" + session + "&" + query);
        try (InputStream in = url.openConnection().getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * MalformedURLException is an IOException, so it is rethrown unchecked in the same way.
     */
    private static URL url(String text) {
        try {
            return new URL(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Kai's app: its long connection logs in and enters the room. */
    private void kaiEnters(String roomId) throws IOException {
        // The connection sends command 1 with Kai's uid first, then command 1001 to enter the
        // room.
        kai = new Socket("127.0.0.1", server.connPort);
        kaiSends(1, "{\"uid\":\"100002\",\"conn\":\"ua\"}");
        kaiSends(1001, "{\"liveid\":\"" + roomId + "\",\"from\":\"hall\"}");
    }

    /**
     * Writes one big-endian frame: an int length, then a short command, the int 1, the long uid
     * 100002 and the body bytes. The length counts 14 header bytes (2 + 4 + 8) plus the body but
     * not itself, so a 20-byte body is sent with length 34. The stream wrapper is not closed,
     * because closing it would close the socket.
     */
    private void kaiSends(int cmd, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(kai.getOutputStream());
        out.writeInt(14 + bytes.length);
        out.writeShort(cmd);
        out.writeInt(1);
        out.writeLong(100002);
        out.write(bytes);
        out.flush();
    }
}
