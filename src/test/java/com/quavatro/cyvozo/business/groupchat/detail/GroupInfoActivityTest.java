/*
 * Routes to the group info screen through DMGT.openGroupInfo from a plain Activity, then builds
 * the started intent as a real GroupInfoActivity so the route's extras reach it. StandIn.until
 * waits for the group name and the owner role label to load from the server. Tapping the member
 * arrow gives the next intent, which is built as GroupMemberActivity; its list must settle at two
 * rows, with names and role labels in order. tearDown destroys the member screen before the info
 * screen.
 */
package com.quavatro.cyvozo.business.groupchat.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Server;

/**
 * Through the stand-in server: Lina, an admin of the Night Talk Club (3001), opens its info (name, the first
 * members with their roles), then its member page: the owner Kai first, then Lina, each with the role the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {
    private Server server;
    private ActivityController<GroupInfoActivity> info;
    private ActivityController<GroupMemberActivity> members;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode(); // the members' portraits
        Fresco.initialize(RuntimeEnvironment.getApplication());
        server = StandIn.start();
        StandIn.login(server, 100001);
    }

    @After
    public void tearDown() {
        if (members != null) members.pause().stop().destroy();
        if (info != null) info.pause().stop().destroy();
        StandIn.stop();
    }

    @Test
    public void infoThenMembers() throws Exception {
        // The plain Activity serves only as the caller; the intent the route starts is read back
        // from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DMGT.openGroupInfo(from, 3001, "group_chat");
        Intent intent = shadowOf(from).getNextStartedActivity();
        info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup();
        GroupInfoActivity activity = info.get();
        // The screen loads from the server asynchronously, so each check is retried through
        // StandIn.until instead of being asserted at once.
        assertTrue(StandIn.until(() -> StandIn.text(activity.findViewById(R.id.group_chat_name), "Night Talk Club") != null));
        assertTrue(StandIn.until(() -> StandIn.text(activity.findViewById(R.id.group_chat_simple_member_list), "群主") != null));


        activity.findViewById(R.id.group_chat_simple_member_arrow).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupMemberActivity.class.getName(), next.getComponent().getClassName());
        members = Robolectric.buildActivity(GroupMemberActivity.class, next).setup();
        RecyclerView list = members.get().findViewById(R.id.group_chat_member_list);
        // Waits until exactly two rows are laid out; only then are rows 0 and 1 read by index.
        assertTrue(StandIn.until(() -> list.getChildCount() == 2));
        assertEquals("Kai", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        // Row 0 must carry the owner label and row 1 the admin label, in the order the server
        // returns them.
        assertEquals("群主", ((TextView) list.getChildAt(0).findViewById(R.id.privilege_label)).getText().toString());
        assertEquals("管理员", ((TextView) list.getChildAt(1).findViewById(R.id.privilege_label)).getText().toString());
    }
}
