/*
 * Opens UserRelationshipActivity on the fans list while signed in as LINA, and finds MEI's row by
 * its text. It follows back from that row and checks the server's follow set. It then taps the row
 * and checks the started profile intent.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import static com.quavatro.cyvozo.business.user.SignedIn.LINA;
import static com.quavatro.cyvozo.business.user.SignedIn.MEI;
import static com.quavatro.cyvozo.business.user.SignedIn.find;
import static com.quavatro.cyvozo.business.user.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.SignedIn;
import com.quavatro.cyvozo.business.user.account.UserProfileActivity;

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
 * Through the stand-in server: Lina's relationships (Me → fans): her fans as the server counts them; following
 * Mei back from her row is stored; tapping a row opens that user's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRelationshipActivityTest {
    private Server server;
    private ActivityController<UserRelationshipActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.as(LINA);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        SignedIn.stop();
    }

    @Test
    public void fansListFollowsBackAndOpensTheProfile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRelationshipActivity.class);
        intent.putExtra("from", "uc");
        intent.putExtra("type", "fans_type");
        // The "type" extra value "fans_type" selects the fans list.
        controller = Robolectric.buildActivity(UserRelationshipActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        // A view showing "Mei" exists only once the list has been bound.
        waitFor(() -> find(root, "Mei") != null);
        View meiRow = row(find(root, "Mei"));
        View followBack = meiRow.findViewById(R.id.btn_follow);
        assertEquals(View.VISIBLE, followBack.getVisibility()); // Mei follows Lina, Lina not yet her

        followBack.performClick();
        // The follow is checked in the server's state, not on screen.
        waitFor(() -> server.state.follows(LINA).contains(MEI));

        SignedIn.pause();
        meiRow.performClick();
        Intent opened = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        // The profile must start for MEI's id; 0 is the value read when the extra is absent.
        assertTrue(opened.getIntExtra(UserProfileActivity.EXTRA_USER_ID, 0) == MEI);
    }

    /** The row (its root) that holds this view. */
    private static View row(View view) {
        while (view.getId() != R.id.root || !(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        // The walk stops at the first ancestor with id root whose parent is a RecyclerView, so a
        // root view outside the list does not end it. The passed view must therefore lie inside
        // such a row.
        return view;
    }
}
