/*
 * Runs UserProfileActivity end to end against the server that SignedIn starts with seeded users,
 * signed in as Lina before each test and logged out with the server stopped after. open builds the
 * activity for a user id and keeps its controller in a field, so tearDown destroys whichever
 * screen is current. Tests that move to another screen destroy the old controller and store the
 * new one. Assertions wait through SignedIn.waitFor, which pumps the main looper until server
 * answers reach the views. The follow state is read from the activity's UserProfileViewModel.
 */
package com.quavatro.cyvozo.business.user.account;

import static com.quavatro.cyvozo.business.user.SignedIn.KAI;
import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.MEI;
import static com.quavatro.cyvozo.business.user.SignedIn.text;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.SignedIn;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoDetailActivity;
import com.quavatro.cyvozo.business.user.account.vip.UserVipRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import server.Rooms;
import server.Server;

/**
 * A profile as Lina sees it, through the stand-in server (also the VIP rooms of the profile's user, as
 * Kai sees Lina's), following from it, blocking from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    private Server server;
    /**
     * Typed with a wildcard because it may hold the profile, the VIP rooms or the details
     * activity.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.as(LINA);
    }

    @After
    public void tearDown() {
        // Null when a test failed before opening any screen.
        if (controller != null) controller.pause().stop().destroy();
        SignedIn.stop();
    }

    private UserProfileActivity open(long uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
        // The extra is an int, so the long uid constants are narrowed here.
        intent.putExtra(UserProfileActivity.EXTRA_USER_ID, (int) uid);
        // setup runs create, start and resume, so the activity sends its first requests at this
        // point.
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        controller = profile;
        return profile.get();
    }

    /** The follow button's state: 0 none, 1 following, 2 followed by, 3 mutual. */
    private static Integer relation(UserProfileActivity profile) {
        // ViewModelProviders returns the instance already scoped to this activity; the value stays
        // null until the relation answer arrives.
        return ViewModelProviders.of(profile).get(UserProfileViewModel.class).getRelationType().getValue();
    }

    @Test
    public void profileShowsTheUserWithAlbumGiftsAndLiveRoom() throws Exception {
        // Done before the profile opens, so its first load already finds Kai online in room
        // 1700002 and shows that room's name.
        Rooms.room(server.state, "1700002").online.add(KAI); // Kai is in his room, as the long connection joined him
        UserProfileActivity profile = open(KAI);
        waitFor(() -> text(profile.findViewById(R.id.live_state_room_name)).equals("Night Talk"));
        assertEquals("Kai", text(profile.findViewById(R.id.user_name)));
        assertEquals("成都", text(profile.findViewById(R.id.user_hometown)));
        assertEquals("Host of Night Talk", text(profile.findViewById(R.id.user_profiles)));
        // The indicator reads position/count, so 1/1 means one album picture.
        waitFor(() -> text(profile.findViewById(R.id.album_indicator)).equals("1/1"));
        RecyclerView gifts = profile.findViewById(R.id.gift_list);
        // One gift row is expected, and its count label must read 5.
        waitFor(() -> gifts.getChildCount() == 1);
        assertEquals("5", text(gifts.getChildAt(0).findViewById(R.id.gift_num)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_actions).getVisibility());
    }

    @Test
    public void followThenUnfollowChangesWhatTheServerHolds() throws Exception {
        UserProfileActivity profile = open(MEI); // Mei follows Lina; Lina does not follow her
        // Relation 2 is followed-by: Mei follows Lina but not the reverse.
        waitFor(() -> Integer.valueOf(2).equals(relation(profile)));

        profile.findViewById(R.id.user_action_follow).performClick();
        waitFor(() -> Integer.valueOf(1).equals(relation(profile)));
        // Checked on the server's state, not only on the screen.
        assertTrue(server.state.follows(LINA).contains(MEI));

        // Moves the clock a second so the next tap is not dropped as too close to the first.
        SignedIn.pause();
        profile.findViewById(R.id.user_action_follow).performClick(); // followed: asks first
        // Unfollowing goes through a confirmation dialog, whose button is tapped by its label.
        SignedIn.tapInDialog("确定");
        waitFor(() -> Integer.valueOf(0).equals(relation(profile)));
        assertFalse(server.state.follows(LINA).contains(MEI));
    }

    @Test
    public void vipRoomsOfAProfileAreThatUsersRooms() throws Exception {
        // The server field is replaced so later steps use the server restarted for Kai.
        SignedIn.stop();
        server = SignedIn.as(KAI); // Kai looks at Lina's profile: she owns a room and is a VIP of his
        UserProfileActivity profile = open(LINA);
        waitFor(() -> text(profile.findViewById(R.id.user_name)).equals("Lina"));

        profile.findViewById(R.id.room_vip_enter).performClick();
        // The tap only records the intent; Robolectric starts nothing, so the VIP screen is built
        // from that intent below.
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserVipRoomActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<UserVipRoomActivity> vipRooms = Robolectric.buildActivity(UserVipRoomActivity.class, opened).setup();
        // The profile is torn down here because the controller field is about to point at the VIP
        // list.
        controller.pause().stop().destroy();
        controller = vipRooms;
        View root = vipRooms.get().getWindow().getDecorView();
        RecyclerView rooms = root.findViewById(R.id.recycler_view);
        // RecyclerView creates rows only in a layout pass, so each poll lays out the window at
        // 720x1280 before counting children.
        waitFor(() -> {
            SignedIn.layOut(root);
            return rooms.getChildCount() == 2;
        });
        // first the room she created, then the rooms where she is a VIP: Kai's
        assertEquals("Lina's Evening Songs", text(rooms.getChildAt(0).findViewById(R.id.room_name)));
        assertEquals("Night Talk", text(rooms.getChildAt(1).findViewById(R.id.room_name)));
    }

    @Test
    public void detailsTellTheSameGenderAsTheProfile() throws Exception {
        UserProfileActivity profile = open(MEI); // gender 0: a woman
        waitFor(() -> text(profile.findViewById(R.id.user_name)).equals("Mei"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_gender_female).getVisibility());

        profile.findViewById(R.id.user_info_detail).performClick();
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserInfoDetailActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<UserInfoDetailActivity> details = Robolectric.buildActivity(UserInfoDetailActivity.class, opened).setup();
        controller.pause().stop().destroy();
        controller = details;
        View root = details.get().getWindow().getDecorView();
        // Waits until the details show the name, then lays them out so that find, which skips
        // views not shown, sees the final rows.
        waitFor(() -> SignedIn.find(root, "Mei") != null);
        SignedIn.layOut(root);
        // The details must show the same gender label as the profile's female icon, and not the
        // other one.
        assertTrue(SignedIn.find(root, "女") != null);
        assertTrue(SignedIn.find(root, "男") == null);
    }

    @Test
    public void returningToAProfileFromAGroupAsksTheGroupPermissionOnceMore() throws Exception {
        AtomicInteger asks = new AtomicInteger();
        // Wraps the existing handler to count calls while keeping its answers.
        Server.Handler permission = server.handler("/api/user/group_chat_permission");
        server.route("/api/user/group_chat_permission", req -> {
            asks.incrementAndGet();
            return permission.handle(req);
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
        intent.putExtra(UserProfileActivity.EXTRA_USER_ID, (int) KAI);
        intent.putExtra(UserProfileActivity.EXTRA_GROUP_CHAT_ID, 3001); // Kai's club, where Lina is an admin
        controller = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        waitFor(() -> asks.get() == 2); // Kai's place in the group, then Lina's
        // A further second of running lets any late permission request be counted before the
        // return trip.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);

        // Restarts and resumes the same activity without recreating it. The permission must be
        // asked twice more, bringing the total to 4.
        controller.pause().stop().restart().resume(); // she leaves the profile and comes back
        long back = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > back);
        // Fixed at 4 after another 1.5 s, so extra requests beyond the two per visit also fail the
        // check.
        assertEquals(4, asks.get());
    }

    @Test
    public void aProfileOpenedAgainForAnotherUserShowsThatUser() throws Exception {
        UserProfileActivity profile = open(KAI);
        waitFor(() -> text(profile.findViewById(R.id.user_name)).equals("Kai"));

        Intent mei = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
        mei.putExtra(UserProfileActivity.EXTRA_USER_ID, (int) MEI);
        // newIntent delivers Mei's id to the same activity instance, whose name label must then
        // change from Kai to Mei.
        controller.pause().stop().newIntent(mei).restart().resume();
        waitFor(() -> text(profile.findViewById(R.id.user_name)).equals("Mei"));
    }
}
