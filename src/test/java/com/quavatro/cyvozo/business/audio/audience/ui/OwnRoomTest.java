/*
 * Runs three paths into a room: Lina's own room from the home screen's room button, locking and
 * unlocking her room, and entering Mei's locked room with its PIN. Taps go through RoomSession,
 * and the outcome is checked both on screen and in the server's Rooms record. Dialogs are found
 * through the latest shown one: shown looks a view up by id, and text looks it up by its label,
 * climbing to the view that takes the click.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Rooms;

/** The owner's room: opening it from home, locking it with a PIN, and entering someone's locked room with its PIN. */
@RunWith(RobolectricTestRunner.class)
public class OwnRoomTest {
    /**
     * Every test signs in as Lina, uid 100001.
     */
    private RoomSession session;
    /**
     * The home activity is built only by the tests that start from home; it is kept so tearDown
     * can close it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        session = new RoomSession(100001);
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test entered the room directly, so there is no home activity to destroy.
        if (main != null) main.pause().stop().destroy();
        session.close();
    }

    /** The home title's room button asks the room's mode, the server opens Lina's room and she enters it as its owner. */
    @Test
    public void myRoomButtonOpensTheOwnRoomAsOwner() throws Exception {
        // The home screen is set to its first page before it is built, so the room button and feed
        // are on screen.
        MainView.currentPage = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RoomSession.idle();
        RoomSession.tap(main.get().findViewById(R.id.iv_room));
        // The mode choice comes as a dialog, and the test waits until it is showing.
        RoomSession.await(() -> shown(R.id.ivPastimeMode) != null);
        RoomSession.tap(shown(R.id.ivPastimeMode));
        // The home screen may start other activities on its own. Any queued activity that is not
        // the room screen is taken off the queue and the wait goes on, so the wait ends only when
        // AudioRoomActivity is next.
        RoomSession.await(() -> {
            Intent next = shadowOf(session.app).peekNextStartedActivity();
            if (next != null && !AudioRoomActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(session.app).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        AudioRoomActivity room = session.open(AudioRoomActivity.class);

        // Entry counts once the server lists her as online in room 1700001.
        RoomSession.await(() -> Rooms.rooms.get("1700001").online.contains(100001L));
        assertEquals("Lina's Evening Songs", ((TextView) room.findViewById(R.id.tv_name)).getText().toString());
        // Being the owner must also mark her as the room's creator on the client side.
        assertTrue(RoomManager.isCreator());
    }

    /**
     * The owner tags her room "Friends" as she enters it, then locks it with a six-digit PIN from the more
     * panel and unlocks it; the tag stays on the room's title.
     */
    @Test
    public void ownerLocksAndUnlocksTheRoom() throws Exception {
        AudioRoomActivity room = session.enter("1700001");
        // The lock icon is looked up once; its visibility is then checked after each change.
        View lockIcon = room.findViewById(R.id.iv_lock);
        RoomSession.await(() -> Rooms.rooms.get("1700001").online.contains(100001L));
        // Entering her own room brings up the tag choice, which the test waits for by its
        // "Friends" label.
        RoomSession.await(() -> text(ShadowDialog.getLatestDialog(), "Friends") != null);
        RoomSession.tap(text(ShadowDialog.getLatestDialog(), "Friends"));
        // Submitting the tag then asks for a confirmation, which the next line accepts.
        RoomSession.tap(shown(R.id.submit_button));
        ((IkAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView tag = room.findViewById(R.id.title_tag);
        RoomSession.await(() -> "Friends".equals(tag.getText().toString()) && tag.isShown());

        // Locking and unlocking each start from the more panel's "Room lock" item.
        openLockPanel(room);
        RoomSession.tap(room.findViewById(R.id.room_lock));
        RoomSession.await(() -> shown(R.id.passwordEdit) != null);
        ((TextView) shown(R.id.passwordEdit)).setText("246810");
        RoomSession.tap(shown(R.id.action_button));
        // The PIN must be stored on the server and the lock icon shown before the lock counts as
        // done.
        RoomSession.await(() -> "246810".equals(Rooms.rooms.get("1700001").pin()) && lockIcon.isShown());
        // Locking must leave the title tag on show.
        assertTrue(tag.isShown());

        openLockPanel(room);
        // The panel offers unlock only once the room is locked, so this waits for that button.
        RoomSession.await(() -> room.findViewById(R.id.room_unlock).isShown());
        RoomSession.tap(room.findViewById(R.id.room_unlock));
        // The confirmation may come as a standard dialog button or as a "确定" label; the wait
        // accepts either.
        RoomSession.await(() -> shown(android.R.id.button1) != null || text(ShadowDialog.getLatestDialog(), "确定") != null);
        RoomSession.tap(text(ShadowDialog.getLatestDialog(), "确定"));
        // Unlocking empties the server's PIN and hides the lock icon.
        RoomSession.await(() -> Rooms.rooms.get("1700001").pin().isEmpty() && !lockIcon.isShown());
        assertTrue("Friends".equals(tag.getText().toString()) && tag.isShown());
    }

    /** Mei's room is locked; Lina taps it on the home feed, gives its PIN and the room screen opens. */
    @Test
    public void enteringALockedRoomTakesItsPin() throws Exception {
        MainView.currentPage = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View feed = main.get().findViewById(R.id.vp_feed);
        // The feed fills from the server, so the test waits until Mei's room is listed.
        RoomSession.await(() -> StandIn.text(feed, "Mei's Quiet Corner") != null);
        while (shadowOf(session.app).getNextStartedActivity() != null) ; // what the home screen started on its own
        StandIn.tap(feed, "Mei's Quiet Corner");
        RoomSession.await(() -> shown(R.id.passwordEdit) != null);
        // No room screen is started yet: the PIN is asked before the room opens.
        assertEquals(null, shadowOf(session.app).peekNextStartedActivity());
        RoomSession.idle();
        android.graphics.Rect seen = new android.graphics.Rect();
        // The input is visible across its full width only when its on-screen rect is as wide as
        // the view.
        assertTrue("the six boxes show whole", shown(R.id.passwordEdit).getGlobalVisibleRect(seen) && seen.width() == shown(R.id.passwordEdit).getWidth());
        ((TextView) shown(R.id.passwordEdit)).setText("123456");
        RoomSession.tap(shown(R.id.action_button));
        RoomSession.await(() -> shadowOf(session.app).peekNextStartedActivity() != null);
        AudioRoomActivity room = session.open(AudioRoomActivity.class);
        // Room 1700003 is Mei's; after the right PIN the server lists Lina as online in it.
        RoomSession.await(() -> Rooms.rooms.get("1700003").online.contains(100001L));
        assertEquals("Mei's Quiet Corner", ((TextView) room.findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * Opens the more panel, taps "Room lock" in it and waits until the room screen has the lock
     * controls.
     */
    private static void openLockPanel(AudioRoomActivity room) throws InterruptedException {
        RoomSession.tap(room.findViewById(R.id.img_more));
        RoomSession.await(() -> text(ShadowDialog.getLatestDialog(), "Room lock") != null);
        RoomSession.tap(text(ShadowDialog.getLatestDialog(), "Room lock"));
        RoomSession.await(() -> room.findViewById(R.id.room_lock) != null);
    }

    /** The view with this id in the latest shown dialog, or null. */
    private static View shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one is not showing, so a caller's wait simply
        // goes on.
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView().findViewById(id);
    }

    /** The clickable view that holds this text in the dialog, or null. */
    private static View text(Dialog dialog, String text) {
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth first, children in order, and returns the first match. On a match it climbs
     * to the nearest clickable ancestor so a tap reaches its handler; if none is clickable it
     * stops at the topmost view.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
