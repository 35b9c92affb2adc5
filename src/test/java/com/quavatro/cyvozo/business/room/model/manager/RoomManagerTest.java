/*
 * Drives RoomManager along the same path that live server messages take. Each JSON message goes
 * into ConnMessageCenter and reaches RoomManager as a RoomEventBus listener. The main looper is
 * then idled so that any work posted to it finishes. Results are read from three places:
 * greenrobot EventBus events collected by Catcher, the app event types 3014 to 3016 recorded from
 * EventManager, and fields of RoomManager and RoomStateFlags. RoomManager, both buses and the
 * flags are singletons, so setUp and tearDown clear the run data and undo every registration to
 * keep state from carrying over between tests.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatro.cyvozo.business.audio.event.RoomActionEvent;
import com.quavatro.cyvozo.business.room.conn.RoomEventBus;
import com.quavatro.cyvozo.business.room.event.LiveModelEvent;
import com.quavatro.cyvozo.business.room.model.RoomStateFlags;
import com.quavatro.cyvozo.event.TextEvent;
import com.quavatro.cyvozo.mechanism.event.EventListener;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.event.SessionEvent;
import com.wellara.conn.ConnMessageCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** RoomManager as it hears the room's server messages through ConnMessageCenter and RoomEventBus. */
@RunWith(RobolectricTestRunner.class)
public class RoomManagerTest {

    /**
     * EventBus subscriber: the bus calls whichever onEvent overload matches the posted type. All
     * four overloads append to one list, so tests can check both order and count.
     */
    public static class Catcher {
        public final List<Object> events = new ArrayList<>();

        public void onEvent(LiveModelEvent e) { events.add(e); }

        public void onEvent(SessionEvent e) { events.add(e); }

        public void onEvent(TextEvent e) { events.add(e); }

        public void onEvent(RoomActionEvent e) { events.add(e); }
    }

    private final Catcher catcher = new Catcher();
    /**
     * Holds only the type number of each app event, in the order they arrive.
     */
    private final List<Integer> appEvents = new ArrayList<>();
    private final EventListener appListener = (type, arg1, arg2, obj) -> appEvents.add(type);

    @Before
    public void setUp() {
        // Cleared before registering so that run data left by an earlier test cannot change this
        // test's results.
        RoomManager.ins().clearRunData();
        RoomEventBus.getInstance().addListener(RoomManager.ins());
        EventBus.getDefault().register(catcher);
        // Only these three app event types are recorded; other types go unseen.
        for (int type : new int[]{3014, 3015, 3016}) EventManager.getInstance().register(type, appListener);
    }

    @After
    public void tearDown() {
        RoomEventBus.getInstance().removeListener(RoomManager.ins());
        EventBus.getDefault().unregister(catcher);
        for (int type : new int[]{3014, 3015, 3016}) EventManager.getInstance().unregister(type, appListener);
        RoomManager.ins().clearRunData();
        // Reset explicitly so that the permission tests leave both flags off.
        RoomStateFlags.getInstance().setChatForbidden(false);
        RoomStateFlags.getInstance().setKickForbidden(false);
    }

    private static void receive(String json) throws Exception {
        ConnMessageCenter.getInstance().onNewMsg(new JSONObject(json));
        // Idling the main looper runs the work that message handling posted there, so the
        // assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastToast() {
        // Returns null when no toast has been shown in this test; otherwise returns the text of
        // the message view inside the toast's layout.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView()
                .findViewById(com.quavatro.cyvozo.base.ui.R.id.message)).getText().toString();
    }

    @Test
    public void joinPostsTheLiveWithItsFirstRootGameAndTheChatBan() throws Exception {
        // These tests use liveid "0" for messages that are handled; cf 1 is expected to set
        // isForbidChat.
        receive("{\"liveid\":\"0\",\"cf\":1,\"b\":{\"ev\":\"c.jr\",\"err\":0},"
                + "\"live_info\":{\"id\":\"L7\",\"live_game_info\":[{\"name\":\"a\",\"parent_id\":\"p\"},"
                + "{\"name\":\"b\"},{\"name\":\"c\"}]}}");

        assertTrue(RoomManager.ins().isForbidChat);
        assertTrue(RoomManager.ins().isSioConnected);
        assertEquals(1, catcher.events.size());
        LiveModelEvent event = (LiveModelEvent) catcher.events.get(0);
        assertEquals("L7", event.getLiveModel().id);
        // Only the first game without a parent_id is expected to get an empty string. Entries a, b
        // and c give "p", "" and null.
        assertEquals("p", event.getLiveModel().gameInfo.get(0).parentId);
        assertEquals("", event.getLiveModel().gameInfo.get(1).parentId);
        assertNull(event.getLiveModel().gameInfo.get(2).parentId);
        // A successful join posts app event 3016 and none of the other two recorded types.
        assertEquals(List.of(3016), appEvents);
    }

    @Test
    public void joinErrorsMapToSessionEventsAndAnExpiredSessionSwallowsTheNextKick() throws Exception {
        // The three answers are: a mapped error (-6), an expired session (-3) whose c text becomes
        // the message, and an unmapped code (-99).
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"c.jr\",\"err\":-6,\"c\":\"blocked\"}}");
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"c.jr\",\"err\":-3,\"c\":\"expired\"}}");
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"c.jr\",\"err\":-99}}");
        // Code -6 maps to USER_BLACK_LIST and -3 to SESSION_EXPIRE. Code -99 adds no SessionEvent,
        // as the count of two below shows.
        assertEquals("USER_BLACK_LIST", ((SessionEvent) catcher.events.get(0)).type);
        assertEquals("SESSION_EXPIRE", ((SessionEvent) catcher.events.get(1)).type);
        assertEquals("expired", ((SessionEvent) catcher.events.get(1)).message);
        // Across the three answers, app event 3015 is posted exactly once.
        assertEquals(List.of(3015), appEvents);

        // The force-out that follows an expired session is dropped once; the next one is shown.
        receive("{\"liveid\":\"0\",\"c\":\"out\",\"b\":{\"ev\":\"s.d\"}}");
        // Still two events: the first s.d after the expired session adds neither a TextEvent nor
        // an app event.
        assertEquals(2, catcher.events.size());
        receive("{\"liveid\":\"0\",\"c\":\"out\",\"b\":{\"ev\":\"s.d\"}}");
        // The second s.d is handled: its c text becomes the TextEvent and app event 3014 follows.
        assertEquals("out", ((TextEvent) catcher.events.get(2)).text);
        assertEquals(List.of(3015, 3014), appEvents);
    }

    @Test
    public void messagesForAnotherLiveAreIgnored() throws Exception {
        // This is the same join that sets the ban in the first test, but for live L9. It causes no
        // flag change and no app event.
        receive("{\"liveid\":\"L9\",\"cf\":1,\"b\":{\"ev\":\"c.jr\",\"err\":0}}");
        assertFalse(RoomManager.ins().isForbidChat);
        assertTrue(appEvents.isEmpty());
    }

    @Test
    public void forbidChatAnswersAndBanStateToasts() throws Exception {
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"c.cf\",\"err\":0}}");
        // A c.cf answer toasts the success text on err 0 and the failure text on err -7.
        assertEquals("禁言成功", lastToast());
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"c.cf\",\"err\":-7}}");
        assertEquals("禁言失败", lastToast());
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"c.dcf\"}}");
        // c.dcf toasts the removal-success string resource without any err field.
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(
                com.quavatro.cyvozo.R.string.room_roomuser_del_forbidchat_success), lastToast());

        // s.cf and s.ucf set and clear the same isForbidChat flag that the join's cf sets.
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"s.cf\"}}");
        assertTrue(RoomManager.ins().isForbidChat);
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"s.ucf\"}}");
        assertFalse(RoomManager.ins().isForbidChat);
    }

    @Test
    public void adminPermissionListSetsAndClearsTheForbidFlags() throws Exception {
        // The tp values cf and lku set the chat and kick flags. Here they sit under nau, while au
        // holds only an unrelated x.
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"s.au\"},\"au\":[{\"tp\":\"x\"}],\"nau\":[{\"tp\":\"cf\"},{\"tp\":\"lku\"}]}");
        assertTrue(RoomStateFlags.getInstance().isChatForbidden());
        assertTrue(RoomStateFlags.getInstance().isKickForbidden());

        // An empty list only clears the flags when "r" is "m".
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"s.au\"},\"au\":[]}");
        assertTrue(RoomStateFlags.getInstance().isChatForbidden());
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"s.au\"},\"r\":\"m\",\"au\":[]}");
        assertFalse(RoomStateFlags.getInstance().isChatForbidden());
        assertFalse(RoomStateFlags.getInstance().isKickForbidden());
    }

    @Test
    public void aPermissionListWithOnlyTheChatBanLeavesKickingUnforbidden() throws Exception {
        // Flags are set per tp, so cf alone sets only the chat flag.
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"s.au\"},\"au\":[{\"tp\":\"cf\"}]}");
        assertTrue(RoomStateFlags.getInstance().isChatForbidden());
        assertFalse(RoomStateFlags.getInstance().isKickForbidden());
    }

    @Test
    public void roomPasswordAnswerCarriesTheLockOrTheServerError() throws Exception {
        // Three answers: a successful lock, a lock refused with err -5, and a successful clear
        // through the room board variant.
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"c.setRoomPwd\",\"err\":0},\"lock_type\":\"lock\",\"toast\":\"Locked\"}");
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"c.setRoomPwd\",\"err\":-5,\"c\":\"Bad password\"},\"lock_type\":\"lock\"}");
        receive("{\"liveid\":\"0\",\"b\":{\"ev\":\"c.setRoomPwdRoomBoard\",\"err\":0},\"lock_type\":\"clear\",\"toast\":\"x\"}");

        RoomActionEvent locked = (RoomActionEvent) catcher.events.get(0);
        // On success, target carries the toast field.
        assertTrue(locked.isSuccess() && locked.isLock());
        assertEquals("Locked", locked.target);
        RoomActionEvent refused = (RoomActionEvent) catcher.events.get(1);
        // On error, resultCode carries the err and target the c text. isLock is false even though
        // lock_type is lock.
        assertEquals(-5, refused.resultCode);
        assertEquals("Bad password", refused.target);
        assertFalse(refused.isLock());
        RoomActionEvent board = (RoomActionEvent) catcher.events.get(2);
        assertTrue(board.isClear());
        // The clear answer's target is empty even though its JSON has a toast of "x".
        assertEquals("", board.target);
    }
}
