/*
 * Calls the singleton RoomPkManager directly with models parsed by SafeJsonUtils, then reads its
 * state back. The tests cover rank updates setting the pk id and both live ids, one-time admission
 * of PK result ids, and the enter switch callback. They also cover invites, whose handling depends
 * on whether ActivityManager's task list shows another package on top and whether ActivityTracker
 * holds a current activity. The manager outlives each test, so tearDown clears the rank, the
 * invite, the pk id and the pop preference for the current user.
 */
package com.quavatro.cyvozo.business.room.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkInviteModel;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;

/** PK state kept by RoomPkManager: the running PK's rank, result de-duplication, the pop and invites. */
@RunWith(RobolectricTestRunner.class)
public class RoomPkManagerTest {

    private final RoomPkManager manager = RoomPkManager.getInstance();

    @After
    public void tearDown() {
        manager.clearRankModel();
        manager.clearInvite();
        manager.pkId = null;
        // The key is the pop prefix plus the current uid; it is set back to true after every test.
        PreferenceHelper.ofBoolean("sp_room_pk_pop_show" + UserManager.getInstance().getUid(), true).set(true);
    }

    @Test
    public void rankUpdateFromTheServerKeepsThePkAndBothRooms() {
        RoomPkRankModel rank = SafeJsonUtils.fromJson("{\"tp\":\"pk_start\",\"info\":{\"status\":1,"
                + "\"a_info\":{\"liveid\":\"LA\",\"name\":\"Red\"},\"b_info\":{\"liveid\":\"LB\"},"
                + "\"pk_base_info\":{\"pk_id\":\"pk-1\",\"surrender_duration\":30,\"disappear_time\":5}}}",
                RoomPkRankModel.class);

        manager.onRankUpdated(rank);

        assertEquals("pk-1", manager.pkId);
        assertEquals("LA", manager.getALiveId());
        assertEquals("LB", manager.getBLiveId());
        // 60 does not appear anywhere in the JSON, so appearTime is not simply copied from it.
        // disappearTime keeps the JSON's value of 5.
        assertEquals(60, manager.getRankModel().info.pk_base_info.appearTime);
        assertEquals(5, manager.getRankModel().info.pk_base_info.disappearTime);
        // No time has elapsed right after the update.
        assertEquals(0, manager.getRankElapsed());

        // A rank without base info leaves no pk id; after the PK ends the rooms are gone too.
        manager.onRankUpdated(SafeJsonUtils.fromJson("{\"info\":{\"a_info\":{\"liveid\":\"LA\"}}}", RoomPkRankModel.class));
        // When pk_base_info is absent, pkId becomes an empty string, not null.
        assertEquals("", manager.pkId);
        manager.clearRankModel();
        assertFalse(manager.hasRankModel());
        // After clearRankModel, the live id getters return empty strings instead of LA.
        assertEquals("", manager.getALiveId());
    }

    @Test
    public void eachPkResultIsAdmittedOnce() {
        // A fresh random id avoids clashing with ids admitted by earlier tests, because tearDown
        // does not clear the admitted ids.
        String pkId = "pk-" + UUID.randomUUID();
        assertTrue(manager.tryAddSentId(pkId));
        assertFalse(manager.tryAddSentId(pkId));
        // Empty and null ids are rejected rather than admitted.
        assertFalse(manager.tryAddSentId(""));
        assertFalse(manager.tryAddSentId(null));
    }

    @Test
    public void enterSwitchIsOffOutsideAClubRoomWithoutAsking() {
        Boolean[] result = new Boolean[1];
        // result is checked right after the call without idling any looper, so the callback must
        // run synchronously and pass false.
        manager.queryEnterSwitch(show -> result[0] = show);
        assertEquals(Boolean.FALSE, result[0]);
    }

    @Test
    public void inviteInTheBackgroundPostsANotificationAndIsDroppedInTheForegroundWithoutAScreen() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        // With another app's activity on top of the only task, the app counts as being in the
        // background for this test.
        shadowOf(am).setTasks(Collections.singletonList(other));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        RoomPkInviteModel invite = SafeJsonUtils.fromJson("{\"tp\":\"pk_invite\",\"info\":{\"count_down\":15,"
                + "\"a_info\":{\"name\":\"Red room\",\"liveid\":\"LA\"},\"b_info\":{\"liveid\":\"LB\",\"creator\":42}}}",
                RoomPkInviteModel.class);
        manager.onInviteReceived(invite);
        // In the background, the invite produces one notification and no dialog.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertFalse(manager.isDialogShowing());

        // Back in the foreground with no screen on top, the replayed invite shows no dialog.
        shadowOf(am).setTasks(Collections.emptyList());
        // This replays the stored invite. No activity is registered with ActivityTracker in this
        // test, so no dialog appears.
        manager.showInviteDialogFromNotification();
        assertFalse(manager.isDialogShowing());
        // count_down may have dropped by one from 15 by now; any other value fails the assertion.
        assertTrue(invite.info.count_down == 15 || invite.info.count_down == 14);
    }

    @Test
    public void inviteWhoseScreenIsGoneBeforeItsDialogDoesNotBlockLaterInvites() {
        Activity screen = new Activity();
        // With a registered screen, receiving the invite marks the dialog as showing before the
        // main looper runs.
        ActivityTracker.INSTANCE.register(screen);
        manager.onInviteReceived(SafeJsonUtils.fromJson("{\"tp\":\"pk_invite\",\"info\":{\"count_down\":15,"
                + "\"a_info\":{\"liveid\":\"LA\"},\"b_info\":{\"liveid\":\"LB\"}}}", RoomPkInviteModel.class));
        assertTrue(manager.isDialogShowing());

        // The screen is collected before the dialog's turn on the main thread comes.
        ActivityTracker.INSTANCE.unregister(screen);
        // Drops the test's own reference so that the loop below can let the tracker lose the
        // activity.
        screen = null;
        for (int i = 0; i < 50 && ActivityTracker.INSTANCE.getCurrentActivity() != null; i++) System.gc();
        assertNull(ActivityTracker.INSTANCE.getCurrentActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // When the posted dialog step runs and finds no activity, isDialogShowing reads false
        // again, so the flag does not stay set.
        assertFalse(manager.isDialogShowing());
    }
}
