/*
 * Exercises the Home tab and the pages it opens against the server from StandIn.start, logged in
 * as user 100001, with a fresh MainActivity built in setUp. Tests change the room JsonObjects in
 * server.state.rooms and then read what the screens show through StandIn.text and StandIn.until.
 * When a change has to be seen by the first load, the test destroys main and builds a new one.
 * nextStarted takes started activities from the application's records, and the test builds them by
 * hand with Robolectric when their content is checked. One test also resets MMKV keys that the
 * headline editor writes, because MMKV outlives a test.
 */
package com.quavatro.cyvozo.business.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedLabelCache;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedRepository;
import com.quavatro.cyvozo.business.main.home.ui.HomeBroadCastActivity;
import com.quavatro.cyvozo.business.main.home.ui.HomeRecentActivity;
import com.quavatro.cyvozo.business.main.home.ui.HomeRecommendActivity;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingActivity;
import com.quavatro.cyvozo.business.user.room.MineRoomsActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.start.StandIn;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.Server;

/**
 * The Home tab as Lina (seeded) sees it from the stand-in backend: the room feed of the selected label, the
 * broadcast marquee and its full list, and the title bar's recent rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private Server server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // currentPage is static, so it is reset to 0 and each test opens on Home.
        MainView.currentPage = 0;
        // SoLoader is put in test mode before Fresco.initialize; tearDown shuts Fresco down so the
        // next test can initialize it again.
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        StandIn.login(server, 100001);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // main is destroyed first, then Fresco, then the server, the reverse of setUp.
        main.pause().stop().destroy();
        Fresco.shutDown();
        StandIn.stop();
    }

    private View screen() {
        return main.get().getWindow().getDecorView();
    }

    /**
     * Drains the application's recorded starts until one names type, skipping others; the
     * one-element array carries the match out of the lambda.
     */
    private Intent nextStarted(Class<? extends Activity> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue(type.getSimpleName() + " started", StandIn.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) started[0] = next;
            return started[0] != null;
        }));
        return started[0];
    }

    /** The feed of the selected label lists the server's rooms, a pull fetches it again; a tap enters that room. */
    @Test
    public void feedListsTheRoomsOfTheLabelAndATapEntersTheRoom() throws Exception {
        // The first load shows room 1700002 by name, and the label strip vpt_feed holds a "Songs"
        // label.
        assertTrue(StandIn.until(() -> StandIn.text(screen().findViewById(R.id.vp_feed), "Night Talk") != null));
        assertNotNull(StandIn.text(screen().findViewById(R.id.vpt_feed), "Songs"));
        // The rename happens only on the server, so the new name can reach the feed only through a
        // fresh request that the pull makes.
        server.state.rooms.get("1700003").addProperty("name", "Mei's Late Corner");
        View pull = screen().findViewById(R.id.refreshLayout);
        // Twelve events 30 ms apart: a down at y=100, moves of 70 px each up to y=800 at i=10, and
        // an up at i=11 that stays at 800 because of Math.min. That is a 700 px pull over 330 ms.
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) { // a finger drawn 700 px down the feed, then lifted
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 30 * i, action, 360, 100 + 70 * Math.min(i, 10), 0));
        }
        assertTrue("the pulled feed shows the room's new name", StandIn.until(() -> StandIn.text(screen().findViewById(R.id.vp_feed), "Mei's Late Corner") != null));
        // The tap starts AudioRoomActivity with a LiveParcelableParam inside the "bundle_extra"
        // bundle, and its id 1700002 ties the tap to that room.
        StandIn.tap(screen().findViewById(R.id.vp_feed), "Night Talk");
        Intent room = nextStarted(com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity.class);
        LiveParcelableParam live = room.getBundleExtra("bundle_extra").getParcelable("live_info");
        assertEquals("1700002", live.id);
    }

    /** Live rooms beside the seed's three, up to "Hot Room NN" (id 17001NN), all under "Hot" (label 0: every live room). */
    private void addRooms(int upTo) {
        // Each new room is a deep copy of 1700002, so it keeps every other field of that room and
        // changing it leaves the original alone; for example, n=4 gives id 1700104 and the name
        // "Hot Room 04".
        for (int n = 4; n <= upTo; n++) {
            com.google.gson.JsonObject room = server.state.rooms.get("1700002").deepCopy();
            room.addProperty("id", String.valueOf(1700100 + n));
            room.addProperty("name", String.format("Hot Room %02d", n));
            server.state.rooms.put(String.valueOf(1700100 + n), room);
        }
    }

    /** With more rooms than a page (20), the feed's next page asks from the last room's key and brings the rest. */
    @Test
    public void feedPagesOnFromTheLastRoomsKey() throws Exception {
        // Rooms 4 to 25 add 22 rooms to the seed's three, 25 in all. With pages of 20, the first
        // page holds 20 and the second holds 5, and the last of those is "Hot Room 25".
        addRooms(25);
        // The repository is used only after HomeFeedLabelCache holds labels.
        assertTrue(StandIn.until(() -> HomeFeedLabelCache.getInstance().hasLabels()));
        HomeFeedRepository feed = new HomeFeedRepository(null);
        // A CopyOnWriteArrayList lets the subscriber add pages while the test thread polls the
        // size.
        List<ArrayList<ListItem>> pages = new CopyOnWriteArrayList<>();
        feed.requestPage(1).subscribe(pages::add);
        assertTrue(StandIn.until(() -> pages.size() == 1));
        // A full first page of 20 must leave hasMore true, or loadNextPage would have nothing to
        // ask for.
        assertTrue("a next page", feed.hasMore());
        feed.loadNextPage().subscribe(pages::add);
        assertTrue(StandIn.until(() -> pages.size() == 2));
        assertEquals(20, pages.get(0).size());
        assertEquals(5, pages.get(1).size());
        assertEquals("Hot Room 25", ((LiveModel) pages.get(1).get(4).getData()).name);
    }

    /** With more rooms under "Hot" than the header shows (6), its "more" shows and opens the label's rooms. */
    @Test
    public void headerMoreOpensTheLabelsRooms() throws Exception {
        // Rooms 4 to 8 make 8 rooms under "Hot", more than the header's 6. MainActivity is rebuilt
        // so that its first load sees them.
        addRooms(8);
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StandIn.until(() -> screen().findViewById(R.id.iv_more).isShown()));
        screen().findViewById(R.id.iv_more).performClick();
        // HomeRecommendActivity is built from the intent that the "more" click recorded, so it
        // receives what the header passed.
        ActivityController<HomeRecommendActivity> more = Robolectric.buildActivity(HomeRecommendActivity.class, nextStarted(HomeRecommendActivity.class)).setup();
        assertTrue(StandIn.until(() -> StandIn.text(more.get().getWindow().getDecorView(), "Hot Room 04") != null));
        more.pause().stop().destroy();
    }

    /** A room whose title chip colour ends in a comma (no second colour) shows in the header and on the "more" page. */
    @Test
    public void roomTitleWithOneColourAndAComma() throws Exception {
        // The title chip colour ends in a comma with nothing after it, and the title must still
        // show in the header and on the "more" page. MainActivity is rebuilt so the header loads
        // the changed room.
        server.state.rooms.get("1700002").addProperty("room_title", "Night owls");
        server.state.rooms.get("1700002").addProperty("new_color", "#7E57C2,");
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StandIn.until(() -> StandIn.text(screen(), "Night owls") != null));
        // Built with no intent, so the page loads its default list.
        ActivityController<HomeRecommendActivity> more = Robolectric.buildActivity(HomeRecommendActivity.class).setup();
        assertTrue(StandIn.until(() -> StandIn.text(more.get().getWindow().getDecorView(), "Night owls") != null));
        more.pause().stop().destroy();
    }

    /** The marquee shows the latest gift broadcast; "All" opens the broadcast and headline walls. */
    @Test
    public void marqueeShowsTheLatestBroadcastAndAllOpensTheWalls() throws Exception {
        // Waits until the bulletin board shows the sender's name from the seeded broadcast.
        assertTrue(StandIn.until(() -> StandIn.text(screen().findViewById(R.id.home_bulletin_board), "Kai") != null));
        screen().findViewById(R.id.bulletin_list_enter).performClick();
        Intent walls = nextStarted(HomeBroadCastActivity.class);
        ActivityController<HomeBroadCastActivity> broadcasts = Robolectric.buildActivity(HomeBroadCastActivity.class, walls).setup();
        View list = broadcasts.get().getWindow().getDecorView();
        // Both the gift's name and the message line must show; the message text includes its
        // leading full-width colon.
        assertTrue(StandIn.until(() -> StandIn.text(list, "Rose") != null && StandIn.text(list, "：Come and sing with Lina tonight") != null));
        broadcasts.pause().stop().destroy();
    }

    /** A headline written on the headline wall is paid for with gold and joins the wall. */
    @Test
    public void paidHeadlineJoinsTheHeadlineWall() throws Exception {
        // Built with no intent; the headline wall is chosen afterwards by tapping its tab title
        // "头条墙".
        ActivityController<HomeBroadCastActivity> walls = Robolectric.buildActivity(HomeBroadCastActivity.class).setup();
        View wall = walls.get().getWindow().getDecorView();
        assertTrue(StandIn.until(() -> StandIn.text(wall, "头条墙") != null));
        StandIn.tap(wall, "头条墙");
        // the button shows once the server's /api/bubble/enter has answered, which may come after the tab titles
        assertTrue(StandIn.until(() -> StandIn.text(wall, "Write a headline") != null));
        StandIn.tap(wall, "Write a headline");
        Dialog[] publish = new Dialog[1];
        // The lambda stores the latest dialog in publish[0] while it polls; the wait also needs
        // the gold balance text, so the dialog has its server data before the test types.
        assertTrue(StandIn.until(() -> (publish[0] = ShadowDialog.getLatestDialog()) != null && StandIn.text(publish[0].getWindow().getDecorView(), "Gold: 520") != null));
        View dialog = publish[0].getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.contentEdit)).setText("Lina sings at nine");
        dialog.findViewById(R.id.headline_publish).performClick();
        // The dialog closing and the wall listing the new headline together show that the server
        // accepted the post.
        assertTrue(StandIn.until(() -> !publish[0].isShowing() && StandIn.text(wall, "Lina sings at nine") != null));
        assertEquals("the server's message, not the no-network one", "发布成功",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        walls.pause().stop().destroy();
        MMKV titles = MMKV.defaultMMKV(); // the editor keeps the published title for next time: none is left for other tests
        // last_title_index -1 and three empty suggestion slots reset the editor's stored state for
        // later tests.
        titles.encode("last_title_index", -1);
        for (int i = 0; i < 3; i++) titles.encode("suggestion" + i, "");
    }

    /** The Mine tab's entries open their screens (events page, hall centre for a host, settings, my rooms). */
    @Test
    public void mineEntriesOpenTheirScreens() throws Exception {
        assertTrue(StandIn.until(() -> screen().findViewById(R.id.main_tab_btn_me).isShown()));
        screen().findViewById(R.id.main_tab_btn_me).performClick();
        // The settings item is polled until it both exists and is shown, because the Mine tab's
        // content appears after the tab is chosen.
        assertTrue(StandIn.until(() -> screen().findViewById(R.id.item_mine_settings) != null && screen().findViewById(R.id.item_mine_settings).isShown()));
        screen().findViewById(R.id.item_event).performClick();
        nextStarted(InKeWebActivity.class);
        screen().findViewById(R.id.item_mine_hall_center).performClick();
        // The hall centre item also opens InKeWebActivity, so it is told apart from the events
        // page by the title in the "WEBKIT_PARAMS" WebKitParam.
        Intent hall = nextStarted(InKeWebActivity.class);
        assertEquals("厅主中心", ((WebKitParam) hall.getSerializableExtra("WEBKIT_PARAMS")).getTitle());
        screen().findViewById(R.id.item_mine_settings).performClick();
        // The settings screen is built from its recorded intent so that its version line can be
        // read, then destroyed before the next tap on main.
        ActivityController<UserSettingActivity> settings = Robolectric.buildActivity(UserSettingActivity.class, nextStarted(UserSettingActivity.class)).setup();
        assertNotNull("the app's version", StandIn.text(settings.get().getWindow().getDecorView(), "Version 1.0.0"));
        settings.pause().stop().destroy();
        screen().findViewById(R.id.mine_room_group).performClick();
        nextStarted(MineRoomsActivity.class);
    }

    /** The title bar's recent button opens the rooms the user was in lately. */
    @Test
    public void titleBarRecentListsTheRoomsVisitedLately() throws Exception {
        screen().findViewById(R.id.iv_recent).performClick();
        Intent intent = nextStarted(HomeRecentActivity.class);
        ActivityController<HomeRecentActivity> recent = Robolectric.buildActivity(HomeRecentActivity.class, intent).setup();
        View list = recent.get().getWindow().getDecorView();
        // Both visited rooms must show, so the list holds more than a single entry.
        assertTrue(StandIn.until(() -> StandIn.text(list, "Night Talk") != null && StandIn.text(list, "Mei's Quiet Corner") != null));
        recent.pause().stop().destroy();
    }

    /** The "more" page's room list reaches down to the page's bottom. */
    @Test
    public void morePageListFillsThePage() throws Exception {
        ActivityController<HomeRecommendActivity> more = Robolectric.buildActivity(HomeRecommendActivity.class).setup();
        View page = more.get().getWindow().getDecorView();
        assertTrue(StandIn.until(() -> StandIn.text(page, "Night Talk") != null));
        // Compares bottoms in window coordinates: fl_content's top plus its height must equal the
        // list's top plus its height, so the list ends exactly at the content's bottom edge.
        View content = page.findViewById(R.id.fl_content), list = page.findViewById(R.id.vp_recommend);
        int[] top = new int[2], listTop = new int[2];
        content.getLocationInWindow(top);
        list.getLocationInWindow(listTop);
        assertEquals(top[1] + content.getHeight(), listTop[1] + list.getHeight());
        more.pause().stop().destroy();
    }
}
