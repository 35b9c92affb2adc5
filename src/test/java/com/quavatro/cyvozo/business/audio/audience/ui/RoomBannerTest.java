package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.router.RouterRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Rooms;

/**
 * Lina's room shows the rooms' campaign banners that the server holds; a tap on the campaign's banner
 * opens the campaign panel over the room, its page loaded from the banner's link; a room's banner takes the user to that
 * room.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomBannerTest {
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
    public void aCampaignBannerOpensItsPanel() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        View banners = room.findViewById(R.id.room_banner);
        RoomSession.await(() -> find(banners, "Festival") != null);
        find(banners, "Festival").performClick(); // at once, as found: the banner pages on with time

        RoomSession.await(() -> ShadowDialog.getLatestDialog() != null && web(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null
                && shadowOf(web(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl() != null);
        String page = shadowOf(web(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://127.0.0.1:" + session.server.httpPort + "/h5/room_festival?"));
    }

    /** The room banner of Kai's room takes Lina there: she leaves her room, and the server holds her in his only. */
    @Test
    public void aRoomBannerTakesTheUserToThatRoom() throws Exception {
        new RouterRegistry().onAppCreate(session.app); // the app's links, as the app registers them on its start
        AudioRoomActivity room = session.enter("1700001");
        View banners = room.findViewById(R.id.room_banner);
        RoomSession.await(() -> find(banners, "Night Talk") != null && Rooms.rooms.get("1700001").online.contains(100001L));
        find(banners, "Night Talk").performClick(); // at once: the banner pages on with time
        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        room.onNewIntent(shadowOf(session.app).getNextStartedActivity()); // the room screen is single-task: the open one takes it
        RoomSession.await(() -> "Night Talk".contentEquals(((TextView) room.findViewById(R.id.tv_name)).getText()));
        RoomSession.await(() -> Rooms.rooms.get("1700002").online.contains(100001L) && !Rooms.rooms.get("1700001").online.contains(100001L));
    }

    /** The clickable view that holds this text. */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static WebView web(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = web(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
