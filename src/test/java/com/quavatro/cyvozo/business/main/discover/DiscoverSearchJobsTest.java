/*
 * Checks the Discover tab's square and companion list and the search screen against a server from
 * StandIn.start, logged in as user 100001. Each test builds one activity into the shared screen
 * field, and the helpers root, started and openDiscover read from that activity's decor view.
 * StandIn.until polls the conditions while server answers arrive. setUp resets
 * MainView.currentPage and starts Fresco in SoLoader test mode before the login, and tearDown
 * undoes these in reverse order, so every test must assign screen.
 */
package com.quavatro.cyvozo.business.main.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.user.account.UserProfileActivity;
import com.quavatro.cyvozo.search.ui.SearchActivity;
import com.quavatro.cyvozo.start.StandIn;
import com.quavatro.cyvozo.user.skill.widget.VoicePlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.Server;

/** Discover (square, companions) and search, as Lina sees them from the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverSearchJobsTest {
    private Server server;
    /**
     * Typed as any activity so the search screen and MainActivity share one teardown; tearDown
     * uses it without a null check, so every test must set it.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // currentPage is static, so it is set back to 0 whatever page an earlier test left.
        MainView.currentPage = 0;
        // SoLoader is put in test mode before Fresco.initialize, and tearDown shuts Fresco down so
        // each test initializes it afresh.
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        StandIn.login(server, 100001);
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        Fresco.shutDown();
        StandIn.stop();
    }

    private View root() {
        return screen.get().getWindow().getDecorView();
    }

    /**
     * Drains the application's recorded starts until one names type, skipping any others; the
     * one-element array carries the match out of the lambda, and the assertion message names the
     * type if StandIn.until gives up.
     */
    private Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName() + " started", StandIn.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        }));
        return found[0];
    }

    /** The Discover tab, once the server's switch has shown it. */
    private void openDiscover() throws InterruptedException {
        // The tab button is polled for visibility first, because it only shows once the server's
        // switch has arrived.
        assertTrue(StandIn.until(() -> root().findViewById(R.id.main_tab_btn_discover).isShown()));
        root().findViewById(R.id.main_tab_btn_discover).performClick();
    }

    /** The square lists the other users; a user opens the profile, "Say hi" greets and opens the chat. */
    @Test
    public void squareListsOtherUsersToVisitOrGreet() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        openDiscover();
        assertTrue(StandIn.until(() -> root().findViewById(R.id.recycler_view_square) != null));
        View square = root().findViewById(R.id.recycler_view_square);
        assertTrue(StandIn.until(() -> StandIn.text(square, "Mei") != null && StandIn.text(square, "Kai") != null));
        assertNull("not oneself", StandIn.text(square, "Lina"));
        StandIn.tap(square, "Kai");
        // The tapped row's user id comes back through UserProfileActivity.EXTRA_USER_ID, with 0 if
        // it is missing.
        assertEquals(100002, started(UserProfileActivity.class).getIntExtra(UserProfileActivity.EXTRA_USER_ID, 0));
        // The greet button sits in the row's layout, not in the name view, so the loop climbs
        // parents from the name view until one holds iv_action.
        View kaiRow = StandIn.text(square, "Kai");
        while (kaiRow.findViewById(R.id.iv_action) == null) kaiRow = (View) kaiRow.getParent();
        kaiRow.findViewById(R.id.iv_action).performClick();
        started(IMChatRoomActivity.class);
    }

    /** Companions of the selected skill tag show their card; the voice intro plays from the server's link. */
    @Test
    public void companionsShowSkillCardsAndPlayTheVoiceIntro() throws Exception {
        // Each card's voice link is registered with ShadowMediaPlayer, with an 8000 ms duration
        // and no preparation delay, before the screen is built.
        for (String uid : new String[] {"100002", "100003"}) { // the device's player is Robolectric's: it knows the clips it is told of
            String voice = "http://127.0.0.1:" + server.httpPort + "/audio/intro.wav?uid=" + uid;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(8000, 0));
        }
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        openDiscover();
        assertTrue(StandIn.until(() -> StandIn.text(root(), "发现陪玩") != null));
        StandIn.tap(root(), "发现陪玩");
        assertTrue(StandIn.until(() -> StandIn.text(root(), "Folk and pop, requests welcome") != null));
        StandIn.run(3000); // the list's first refresh ends
        // The observer is attached before the click, so the list gathers the states set after it,
        // not only the last one.
        java.util.List<VoicePlayer.PlayState> states = new java.util.ArrayList<>();
        VoicePlayer.getInstance(RuntimeEnvironment.getApplication()).getStateLiveData().observeForever(states::add);
        root().findViewById(R.id.skill_voice_play_ctrl).performClick();
        // the card's voice from the server's link goes to the player, which starts it
        String link = "http://127.0.0.1:" + server.httpPort + "/audio/intro.wav?uid=";
        // The uid at the end of the link is left open, because either companion's card may hold
        // the play control that findViewById finds first.
        assertTrue(StandIn.until(() -> states.stream().anyMatch(state -> state.uri != null && state.uri.toString().startsWith(link) && state.playing)));
    }

    /** A keyword finds rooms by name and users by nick; a found room is entered. */
    @Test
    public void keywordFindsRoomsAndUsers() throws Exception {
        // SearchActivity is built directly, without the Discover tab; setting the field's text is
        // what triggers the search.
        screen = Robolectric.buildActivity(SearchActivity.class).setup();
        ((EditText) root().findViewById(R.id.edit)).setText("Night");
        assertTrue(StandIn.until(() -> StandIn.text(root().findViewById(R.id.view_pager), "Night Talk") != null));
        // The room's number 1700002 is shown with an "ID: " prefix.
        assertNotNull("the room's number", StandIn.text(root().findViewById(R.id.view_pager), "ID: 1700002"));
        StandIn.tap(root().findViewById(R.id.view_pager), "Night Talk");
        started(AudioRoomActivity.class);
        ((EditText) root().findViewById(R.id.edit)).setText("Mei");
        assertTrue(StandIn.until(() -> StandIn.text(root().findViewById(R.id.view_pager), "K遇号:100003") != null));
    }
}
