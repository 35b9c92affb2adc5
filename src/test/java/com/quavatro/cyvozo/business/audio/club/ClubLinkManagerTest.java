package com.quavatro.cyvozo.business.audio.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.service.AudioLinkService;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellara.conn.ConnMessageCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

/**
 * Entering an audio room loads its seats and the user's role from the server (a local one here).
 * The seats then follow the room socket: an "hl_users" push replaces who sits on which seat, an
 * older push is dropped, a push that seats the user makes the own mic live, and an "hl_role" push
 * for the user changes the user's role in the room. The room music plays into the own stream
 * through the app's AudioLinkService, and a voice clip over the room holds it. A room admin who
 * opens the seat manager can accept an application to a seat.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubLinkManagerTest {

    static final int SELF = 7;

    private Activity activity;
    private AudioLinkService service;
    private HttpServer server;
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /** Answers of the server when the room is entered; a test may set them before enterRoom. */
    private volatile String seatsAnswer = "{\"dm_error\":0,\"mker\":[],\"seats\":[]}";
    private volatile String roleAnswer = "{\"dm_error\":0,\"to_uid\":7,\"role\":-1}";

    @Before
    public void setUp() throws Exception {
        resetRx();
        LoginResultModel login = new LoginResultModel();
        login.uid = SELF;
        login.session = "s";
        UserManager.getInstance().updateLoginResult(login);
        UserModel me = new UserModel();
        me.id = SELF;
        UserManager.getInstance().setUser(me);
        service = bindLinkService();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/social/link/users", exchange -> answer(exchange, seatsAnswer));
        server.createContext("/api/resdient/get/perlist", exchange -> answer(exchange, roleAnswer));
        server.createContext("/", exchange -> answer(exchange, "{\"dm_error\":0}"));
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ClubLinkManager enterRoom() throws Exception {
        LiveModel live = new LiveModel();
        live.id = "2001";
        ClubLinkManager linkManager = ClubManager.getInstance().init(activity, live);
        long deadline = System.currentTimeMillis() + 10000;
        while (!(served("/api/social/link/users") && served("/api/resdient/get/perlist"))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // let the answers reach the main thread
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        return linkManager;
    }

    private boolean served(String path) {
        return paths.contains(path);
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
        paths.add(exchange.getRequestURI().getPath());
    }

    @After
    public void tearDown() {
        ClubManager.getInstance().release();
        // Robolectric does not unbind a service it was handed; the system would.
        service.onUnbind(new Intent());
        AudioClubRole.clear();
        AudioClubState.getInstance().setState(0);
        UserManager.getInstance().logout();
        idle();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
        resetRx();
    }

    @Test
    public void enteringTheRoomLoadsSeatsAndOwnRole() throws Exception {
        seatsAnswer = "{\"dm_error\":0,\"liveid\":\"2001\",\"mker\":[{\"slot\":4,\"dis_slt\":5,"
                + "\"user\":{\"id\":30,\"nick\":\"Ann\"}}],\"seats\":[{\"dis_slt\":5,\"self\":1}]}";
        roleAnswer = "{\"dm_error\":0,\"to_uid\":7,\"role\":2}";
        ClubManager club = ClubManager.getInstance();
        assertEquals(-1, club.getUserRole(SELF));

        enterRoom();

        assertTrue(club.isInRoom());
        assertEquals("2001", club.getRoomId());
        assertEquals(4, club.getSlotByUser(30));
        assertEquals(5, club.getDisSlotByUser(30));
        assertEquals(1, club.getLinkInfoList().size());
        assertEquals(1, club.getUserRole(SELF));
    }

    @Test
    public void aRoomAdminCanAcceptAnApplicationToASeat() throws Exception {
        roleAnswer = "{\"dm_error\":0,\"to_uid\":7,\"role\":2}";
        server.createContext("/api/live/link_list", exchange -> answer(exchange,
                "{\"dm_error\":0,\"total\":1,\"list\":[{\"id\":30,\"nick\":\"Ann\"}]}"));
        Fresco.shutDown(); // the dialog's rows show avatars
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        ClubLinkManager linkManager = enterRoom();
        linkManager.getLiveModel().live_type = LiveModel.AUDIO_CLUB;

        linkManager.refreshLinkAction();
        Dialog manage = ShadowDialog.getLatestDialog();
        View accept = null;
        for (int i = 0; i < 100 && accept == null; i++) {
            Thread.sleep(20);
            idle();
            accept = manage.findViewById(R.id.btn_accept);
        }
        assertTrue(accept.isEnabled());
    }

    @Test
    public void linkUsersPushSeatsUsersAndOlderPushIsDropped() throws Exception {
        enterRoom();
        push(linkUsers(5, "{\"slt\":1,\"dis_slt\":2,\"u\":{\"id\":30,\"nick\":\"Ann\"}},"
                + "{\"slt\":3,\"dis_slt\":4,\"u\":{\"id\":40,\"nick\":\"Bo\"}}"));

        ClubManager club = ClubManager.getInstance();
        assertEquals(2, club.getLinkInfoList().size());
        assertEquals(1, club.getSlotByUser(30));
        assertEquals(4, club.getDisSlotByUser(40));
        assertEquals(-1, club.getSlotByUser(SELF));
        assertEquals(5L, club.getClubId());
        assertEquals(0, club.getMicStatus());

        // A push with an older version must not undo the newer seats.
        push(linkUsers(4, "{\"slt\":1,\"dis_slt\":2,\"u\":{\"id\":50,\"nick\":\"Cy\"}}"));
        assertEquals(2, club.getLinkInfoList().size());
        assertEquals(-1, club.getSlotByUser(50));
        assertEquals(1, club.getSlotByUser(30));
    }

    @Test
    public void pushSeatingTheUserPutsTheMicOnAndRolePushMakesManager() throws Exception {
        enterRoom();
        ClubManager club = ClubManager.getInstance();
        assertEquals(0, club.getUserRole(SELF));

        push(linkUsers(3, "{\"slt\":2,\"dis_slt\":2,\"pladr\":\"rtmp://push/2001-7\",\"u\":{\"id\":7,\"nick\":\"Me\"}}"));
        assertEquals(2, club.getMicStatus());
        assertEquals(2, club.getSlotByUser(SELF));

        // A role change addressed to somebody else leaves the own role alone.
        push("{\"tp\":\"hl_role\",\"to_uid\":8,\"role\":1}");
        assertEquals(0, club.getUserRole(SELF));
        push("{\"tp\":\"hl_role\",\"to_uid\":7,\"role\":1}");
        assertEquals(1, club.getUserRole(SELF));

        club.release();
        assertFalse(club.isInRoom());
        assertEquals(-1, club.getUserRole(SELF));
        assertEquals(0, club.getMicStatus());
    }

    @Test
    public void voiceClipHoldsOnlyMusicThatIsPlaying() throws Exception {
        String song = "/sdcard/acco/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        enterRoom();
        // Music goes into the own stream, so the user must be on a mic.
        push(linkUsers(3, "{\"slt\":2,\"dis_slt\":2,\"pladr\":\"rtmp://push/2001-7\",\"u\":{\"id\":7,\"nick\":\"Me\"}}"));
        ClubManager club = ClubManager.getInstance();

        club.playMusic(song);
        idle();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, state(players.get(0)));

        club.pauseRoomAudio();
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(players.get(0)));
        club.resumeRoomAudio();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, state(players.get(0)));

        // Music the user paused stays paused after a clip.
        club.pauseMusic();
        club.pauseRoomAudio();
        club.resumeRoomAudio();
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(players.get(0)));
        assertEquals(1, players.size());
    }

    private static ShadowMediaPlayer.State state(MediaPlayer player) {
        return shadowOf(player).getState();
    }

    static String linkUsers(long version, String users) {
        return "{\"tp\":\"hl_users\",\"version\":" + version + ",\"link_users\":[" + users + "]}";
    }

    /**
     * One room socket message, as the connection hands it on, carrying one push.
     */
    static void push(String entry) throws Exception {
        ConnMessageCenter.getInstance().onNewMsg(
                new JSONObject("{\"b\":{\"ev\":\"s.m\"},\"ms\":[" + entry + "]}"));
        idle();
    }

    /**
     * The app's own AudioLinkService answers the bind, in this process as on a device.
     */
    static AudioLinkService bindLinkService() {
        AudioLinkService service = Robolectric.buildService(AudioLinkService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioLinkService.class),
                service.onBind(new Intent()));
        return service;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void resetRx() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }
}
