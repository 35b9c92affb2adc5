/*
 * Drives the blocking flow through the UI under Robolectric while signed in as LINA. A
 * UserProfileActivity is opened for KAI, and its title bar action opens a dialog whose block entry
 * is tapped. The server is then checked both through the blackstat endpoint and through its
 * in-memory follow state. Next, a BlackListActivity reads the entry back, and a long press
 * followed by the confirm dialog removes it. Both controllers are kept in fields so that tearDown
 * can destroy them even when an assertion fails partway through.
 */
package com.quavatro.cyvozo.business.user.blacklist.ui;

import static com.quavatro.cyvozo.business.user.SignedIn.KAI;
import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.SignedIn;
import com.quavatro.cyvozo.business.user.account.UserProfileActivity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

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
 * Through the stand-in server: Lina blocks Kai from the menu of his profile; the blacklist screen lists
 * him (a signature of 15 characters or more cut to 14 and six dots); removing him there (long press, confirm)
 * unblocks him on the server and drops his row.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {
    /**
     * Returned by SignedIn.as; its state field is read directly to check the follow sets, without
     * going through HTTP.
     */
    private Server server;
    private ActivityController<?> profile, blacklist;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.as(LINA);
    }

    @After
    public void tearDown() {
        // The screens are destroyed in the reverse order of their creation, and only after that is
        // SignedIn.stop() called.
        if (blacklist != null) blacklist.pause().stop().destroy();
        if (profile != null) profile.pause().stop().destroy();
        SignedIn.stop();
    }

    @Test
    public void blockedFromTheProfileListedAndRemovedInTheBlacklist() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
        // The cast selects the int overload of putExtra, so the profile screen has to read this
        // extra back as an int.
        intent.putExtra(UserProfileActivity.EXTRA_USER_ID, (int) KAI);
        ActivityController<UserProfileActivity> kai = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        profile = kai;
        // The title bar action is used only after the profile shows the loaded name, so the dialog
        // acts on a loaded user.
        waitFor(() -> SignedIn.text(kai.get().findViewById(R.id.user_name)).equals("Kai"));
        kai.get().findViewById(R.id.ik_title_bar_icon_action).performClick();
        SignedIn.tapInDialog("拉黑");
        // The blackstat answer contains the quoted word blacklist once the block is stored; after
        // the unblock at the end it contains the quoted word null instead.
        waitFor(() -> kaiAsLinaSeesHim().contains("\"blacklist\""));
        assertFalse(server.state.follows(LINA).contains(KAI)); // blocking ends the follows both ways
        assertFalse(server.state.follows(KAI).contains(LINA));

        ActivityController<BlackListActivity> list = Robolectric.buildActivity(BlackListActivity.class).setup();
        blacklist = list;
        ListView rows = list.get().findViewById(R.id.blacklist_listview);
        // The adapter can still be null before the first load finishes, so it is checked before
        // its count is read.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals(KAI, ((UserModel) rows.getAdapter().getItem(0)).id);
        // Passing a null convertView makes the adapter build a fresh row, so its text can be read
        // without laying out the ListView.
        View row = rows.getAdapter().getView(0, null, rows);
        // The row shows a cut signature: "Host of Night " is 14 characters, followed by six dots,
        // which matches the cut to 14 that a long signature gets.
        assertEquals("Host of Night ......", ((TextView) row.findViewById(R.id.black_desc)).getText().toString());

        // Calls the listener directly with position 0 and id 0, the same as a long press on the
        // only row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
        SignedIn.tapInDialog("Unblock");
        waitFor(() -> rows.getAdapter().getCount() == 0);
        assertTrue(kaiAsLinaSeesHim().contains("\"null\""));
    }

    /** Kai's state as the server answers Lina. */
    private String kaiAsLinaSeesHim() throws Exception {
        // Asks for KAI's status with LINA as the uid, so the answer reflects LINA's own blacklist.
        return SignedIn.get(server, "/api/user/blackstat?ids=" + KAI + "&uid=" + LINA);
    }
}
